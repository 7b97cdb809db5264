/*
 * Serializable support message; reply and repliedAt decode as null when the input omits them.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class SupportDTO(
    val id: String,
    val text: String,
    val status: String,
    val reply: String? = null,
    val repliedAt: String? = null,
    val createdAt: String,
)
