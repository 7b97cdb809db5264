package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO

internal suspend fun Store.deleteReminder(id: String, api: IngatApi): ReminderDTO? {
    // Any server failure is thrown to the caller before anything returns.
    api.deleteReminder(id)
    return null
}
