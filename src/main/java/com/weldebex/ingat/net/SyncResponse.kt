/*
 * Carries one decoded sync reply from the server.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Only serverTime and full must appear; absent fields decode as null or empty.
 */
@Serializable
data class SyncResponse(
    val serverTime: String,
    val full: Boolean,
    val account: AccountDTO? = null,
    val reminders: List<ReminderDTO> = emptyList(),
    val recipients: List<PersonDTO> = emptyList(),
    val groups: List<GroupDTO> = emptyList(),
)
