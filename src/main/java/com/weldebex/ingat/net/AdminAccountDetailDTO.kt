package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Detail payload for a single account in the admin view.
 */
@Serializable
data class AdminAccountDetailDTO(
    val id: String,
    val name: String,
    val ownerName: String? = null,
    val ownerNumber: String? = null,
    val email: String? = null,
    val plan: String,
    val status: String,
    val sandbox: Boolean = false,
    val createdAt: String,
    val planEndsAt: String? = null,
    val reminderBalance: Int = 0,
    val monthlyQuota: Int = 0,
    val people: Int = 0,
    val reminders: Int = 0,
    val messagesThisMonth: Int = 0,
    val messagesAllTime: Int = 0,
    val failedThisMonth: Int = 0,
    val lastMessageAt: String? = null,
    val months: List<AdminMonth> = emptyList(),
    val deviceList: List<AdminDevice> = emptyList(),
    val outcomes: AdminOutcomes,
    val lastPayment: AdminLastPayment? = null,
    val paidTotalIdr: Int = 0,
    val paidCount: Int = 0,
)
