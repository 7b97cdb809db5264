/*
 * Serializable device record; absent lastSeenAt decodes as null, absent revoked as false.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class AdminDevice(
    val id: String,
    val name: String,
    val platform: String,
    val lastSeenAt: String? = null,
    val revoked: Boolean = false,
)
