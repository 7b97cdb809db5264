/*
 * Turns a fired alarm into a notification through ReminderNotifications.show; an intent without
 * the id extra is dropped, and a missing title becomes empty.
 */
package com.weldebex.ingat.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Target of the alarms ReminderNotifications.reconcile sets: shows the reminder's notification. */
class ReminderAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra(ReminderNotifications.EXTRA_ID) ?: return
        ReminderNotifications.show(context, id, intent.getStringExtra(ReminderNotifications.EXTRA_TITLE).orEmpty())
    }
}
