/*
 * Holds one month's report, grouping messages, reminders, people, days and usage for
 * serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * When decoding, absent people or days become empty lists.
 */
@Serializable
data class MonthlyReportDTO(
    val month: String,
    val timezone: String,
    val messages: ReportMessages,
    val reminders: ReportReminders,
    val people: List<ReportPerson> = emptyList(),
    val days: List<ReportDay> = emptyList(),
    val usage: UsageDTO,
)
