/*
 * Holds one day's sent and failed delivery counts for serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryDayDTO(
    val day: String,
    val sent: Int,
    val failed: Int,
)
