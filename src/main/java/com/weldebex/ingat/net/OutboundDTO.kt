/*
 * Serializable record of a creation time and status, with delivery and read times defaulting to
 * null when absent.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class OutboundDTO(val createdAt: String, val status: String, val deliveredAt: String? = null, val readAt: String? = null)
