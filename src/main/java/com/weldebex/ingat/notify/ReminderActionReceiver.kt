/*
 * Handles the Done and Snooze buttons on a reminder notification. It dismisses the notification
 * right away. Then, on an IO coroutine, it either closes the reminder or moves its due time to one
 * hour from now through the store. goAsync keeps the broadcast open until the finally block
 * releases it, even when the work fails or returns early.
 */
package com.weldebex.ingat.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.weldebex.ingat.data.AppServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.time.Instant

/** Notification action buttons: mark done or snooze a reminder. */
class ReminderActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without an id there is nothing to dismiss or update, so the broadcast is dropped.
        val id = intent.getStringExtra(ReminderNotifications.EXTRA_ID) ?: return
        // Uses the same id.hashCode() that show posts under, so the alert disappears whichever
        // button was pressed.
        NotificationManagerCompat.from(context).cancel(id.hashCode())
        val store = AppServices.store(context)
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    ReminderNotifications.ACTION_DONE -> store.close(id)
                    ReminderNotifications.ACTION_SNOOZE -> {
                        // A reminder missing from current state is skipped; return@launch still
                        // runs the finally block.
                        val d = store.state.value.reminders[id] ?: return@launch
                        // Snooze pushes the due time one hour ahead.
                        val dueAt = Instant.now().plusSeconds(3600).toString()
                        // The server gets a partial body holding only dueAt, while the local copy
                        // carries the same value.
                        val body = buildJsonObject { put("dueAt", dueAt) }
                        store.updateReminder(id, body, d.copy(dueAt = dueAt))
                    }
                }
            } catch (_: Exception) {
                // Best-effort.
            } finally {
                pending.finish()
            }
        }
    }
}
