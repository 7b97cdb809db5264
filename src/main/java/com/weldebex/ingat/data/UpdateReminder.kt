/*
 * Sends a partial field update for one reminder and returns the server's reply without touching
 * any local cache.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.ReminderDTO
import kotlinx.serialization.json.JsonObject

internal class UpdateReminder(
    private val id: String,
    private val fields: JsonObject,
) {
    suspend operator fun invoke(api: IngatApi): ReminderDTO =
        api.updateReminder(id, fields)
}
