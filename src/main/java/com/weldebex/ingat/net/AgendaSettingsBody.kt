/*
 * Serializable agenda settings whose fields are each nullable, defaulting to null when absent.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class AgendaSettingsBody(
    val agendaMode: String? = null,
    val agendaTimeMinute: Int? = null,
    val agendaLeadMinutes: Int? = null,
    val agendaInviteAttendees: Boolean? = null
)
