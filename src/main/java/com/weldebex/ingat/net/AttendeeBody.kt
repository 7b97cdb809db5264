/*
 * Serializable attendee: optional name and email, each null by default.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class AttendeeBody(
    val name: String? = null,
    val email: String? = null
)
