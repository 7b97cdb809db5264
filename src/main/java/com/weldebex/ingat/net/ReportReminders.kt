/*
 * Carries seven integer reminder counts for a report, encodable and decodable by
 * kotlinx.serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class ReportReminders(
    val created: Int, val sent: Int, val confirmed: Int, val snoozed: Int,
    val missed: Int, val undelivered: Int, val waiting: Int,
)
