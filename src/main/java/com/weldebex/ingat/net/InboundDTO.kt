package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** An inbound message. */
@Serializable
data class InboundDTO(
    val receivedAt: String,
    val text: String? = null,
    val buttonPayload: String? = null,
)
