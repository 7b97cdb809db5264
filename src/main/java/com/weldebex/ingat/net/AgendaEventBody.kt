/*
 * Describes one calendar event as a kotlinx-serializable record for network bodies.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input.
 */
@Serializable
data class AgendaEventBody(
    val externalId: String,
    val title: String,
    val startAt: String,
    val endAt: String,
    val allDay: Boolean = false,
    val location: String? = null,
    val calendarName: String? = null,
    val attendees: List<AttendeeBody>? = null
)
