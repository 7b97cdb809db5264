/*
 * Nudges one recipient of a reminder on the server, then caches the returned reminder and saves.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO

import kotlinx.coroutines.flow.update

internal suspend fun Store.nudgeRecipient(api: IngatApi, reminderId: String, recipientId: String): ReminderDTO {
    // If this call throws, local state stays unchanged.
    val updated = api.nudgeRecipient(reminderId, recipientId)
    _state.update { it.copy(reminders = it.reminders + (updated.id to updated)) }
    save()
    return updated
}
