/*
 * Asks the server to skip an occurrence of reminder id, then caches the returned reminder and
 * saves the store.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO
import kotlinx.coroutines.flow.update

internal class SkipOccurrence(
    private val id: String,
    private val store: Store,
) {
    suspend operator fun invoke(api: IngatApi): ReminderDTO {
        val dto = api.skipOccurrence(id)
        // Replaces the old cached copy of this reminder.
        store._state.update { it.copy(reminders = it.reminders + (dto.id to dto)) }
        store.save()
        return dto
    }
}
