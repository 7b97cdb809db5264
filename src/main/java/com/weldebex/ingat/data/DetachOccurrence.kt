/*
 * Detaches an occurrence through the API, stores both reminders it returns, saves, and returns the
 * occurrence.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO
import kotlinx.coroutines.flow.update

internal suspend fun Store.detachOccurrence(id: String, api: IngatApi): ReminderDTO {
    val r = api.detachOccurrence(id)
    _state.update {
        // Both are keyed by their own ids, so existing entries for the series or occurrence are
        // replaced.
        it.copy(
            reminders = it.reminders
                + (r.series.id to r.series)
                + (r.occurrence.id to r.occurrence)
        )
    }
    save()
    return r.occurrence
}
