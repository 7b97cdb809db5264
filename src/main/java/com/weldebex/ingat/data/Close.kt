/*
 * Closes a reminder through the API and returns the reply without storing it locally.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO

internal suspend fun Store.close(id: String, api: IngatApi): ReminderDTO {
    val r = api.closeReminder(id)
    return r
}
