/*
 * Marks one recipient of a reminder done on the server, then caches the returned reminder and
 * saves.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO

import kotlinx.coroutines.flow.update

internal suspend fun Store.markRecipientDone(api: IngatApi, reminderId: String, recipientId: String): ReminderDTO {
    val updated = api.markRecipientDone(reminderId, recipientId)
    // The server copy replaces the entry with the same id.
    _state.update { it.copy(reminders = it.reminders + (updated.id to updated)) }
    save()
    return updated
}
