/*
 * Carries delivery totals for a date range, with per-reason and per-day breakdowns.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Missing reasons or byDay fields decode as empty lists through their defaults.
 */
@Serializable
data class DeliveryHealthDTO(
    val days: Int,
    val from: String,
    val to: String,
    val sent: Int,
    val failed: Int,
    val waitingForBalance: Int,
    val reasons: List<DeliveryReasonDTO> = emptyList(),
    val byDay: List<DeliveryDayDTO> = emptyList(),
)
