/*
 * Creates a reminder through the API and returns the server's copy without adding it to the
 * snapshot.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.CreateReminderBody
import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO

internal suspend fun Store.createReminder(body: CreateReminderBody, api: IngatApi): ReminderDTO {
    val r = api.createReminder(body)
    return r
}
