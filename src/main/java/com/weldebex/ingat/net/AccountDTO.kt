/*
 * Holds one account record for kotlinx serialization, covering plan, quota, agenda settings and an
 * optional discount.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from input and take their default, so a missing
 * defaultLeadTimesMinutes becomes a list holding 0. The six properties without defaults must be
 * present or decoding fails.
 */
@Serializable
data class AccountDTO(
    val id: String,
    val name: String,
    val plan: String,
    val language: String,
    val timezone: String,
    val requireOptIn: Boolean,
    val monthlyQuota: Int = 0,
    val reminderBalance: Int? = null,
    val planEndsAt: String? = null,
    val isAdmin: Boolean? = null,
    val agendaMode: String? = null,
    val agendaTimeMinute: Int? = null,
    val agendaLeadMinutes: Int? = null,
    val discount: DiscountDTO? = null,
    val accountPageUrl: String? = null,
    val followUpAfterMinutes: Int? = null,
    val agendaInviteAttendees: Boolean? = null,
    val defaultLeadTimesMinutes: List<Int> = listOf(0),
)
