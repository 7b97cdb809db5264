/*
 * Groups events with a from/to string range into one serializable body.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class AgendaPushBody(
    val from: String,
    val to: String,
    val events: List<AgendaEventBody>
)
