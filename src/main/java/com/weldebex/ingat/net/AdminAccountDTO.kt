/*
 * Holds one account record for kotlinx.serialization to decode, covering identity, plan, status,
 * quota counters and activity totals, with createdAt and the other date-like fields kept as
 * unparsed strings.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * id, name, plan, status and createdAt have no default, so decoding fails if any is missing;
 * absent nullable fields become null, absent counters become zero and absent flags become false.
 */
@Serializable
data class AdminAccountDTO(
    val id: String,
    val name: String,
    val ownerName: String? = null,
    val ownerNumber: String? = null,
    val email: String? = null,
    val plan: String,
    val status: String,
    val sandbox: Boolean = false,
    val isAdmin: Boolean = false,
    val createdAt: String,
    val planEndsAt: String? = null,
    val reminderBalance: Int = 0,
    val monthlyQuota: Int = 0,
    val remindersUsed: Int = 0,
    val devices: Int = 0,
    val lastSeenAt: String? = null,
    val people: Int = 0,
    val reminders: Int = 0,
    val messagesThisMonth: Int = 0,
    val messagesAllTime: Int = 0,
    val failedThisMonth: Int = 0,
    val lastMessageAt: String? = null,
)
