/*
 * Serializable per-recipient counts; no field has a default, so decoding fails when any field is
 * missing.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class ReportPerson(
    val recipientId: String,
    val name: String,
    val sent: Int,
    val confirmed: Int,
    val snoozed: Int,
    val missed: Int,
    val undelivered: Int,
)
