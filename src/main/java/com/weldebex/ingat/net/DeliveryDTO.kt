/*
 * Holds one delivery record for serialization, with times kept as strings; fields with defaults
 * may be missing from incoming JSON and then take those defaults.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * The nested lists only compile if OutboundDTO and InboundDTO are serializable too.
 */
@Serializable
data class DeliveryDTO(
    val id: String,
    val recipientId: String,
    val leadTimeMinutes: Int,
    val fireAt: String,
    val state: String,
    val sentAt: String? = null,
    val ackedAt: String? = null,
    val followUp: Boolean = false,
    val lastError: String? = null,
    val nextAttemptAt: String? = null,
    val outboundMessages: List<OutboundDTO> = emptyList(),
    val replies: List<InboundDTO> = emptyList(),
)
