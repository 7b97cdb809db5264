/*
 * Serializable tally for one date, counting sent, confirmed, missed and undelivered items.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class ReportDay(
    val date: String,
    val sent: Int,
    val confirmed: Int,
    val missed: Int,
    val undelivered: Int,
)
