package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO
import kotlinx.coroutines.flow.update

internal suspend fun Store.deleteReminder(id: String, api: IngatApi): ReminderDTO? {
    // Any server failure is thrown to the caller before the reminder leaves the snapshot.
    api.deleteReminder(id).orThrow()
    _state.update { it.copy(reminders = it.reminders - id) }
    save()
    return null
}
