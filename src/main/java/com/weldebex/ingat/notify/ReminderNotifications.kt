/*
 * Turns a Snapshot's reminders into device alarms and shows a notification when one fires. plan
 * filters, dates and sorts reminders into at most 64 entries. reconcile cancels alarms whose ids
 * are no longer planned, records the planned ids in shared preferences, and sets one alarm per
 * entry aimed at ReminderAlarmReceiver. show posts the alert, whose Done and Snooze buttons
 * broadcast to ReminderActionReceiver. Request codes all derive from id.hashCode().
 */
package com.weldebex.ingat.notify

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.weldebex.ingat.MainActivity
import com.weldebex.ingat.R
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Instant

/**
 * On-device reminder notifications: each actionable reminder's next due moment becomes an alarm.
 *
 * Alarms for due moments that are already in the past are not scheduled.
 */
object ReminderNotifications {
    const val CHANNEL = "reminders"
    /**
     * ReminderActionReceiver compares intent.action against these two strings to choose between
     * closing and snoozing.
     */
    const val ACTION_DONE = "com.weldebex.ingat.DONE"
    const val ACTION_SNOOZE = "com.weldebex.ingat.SNOOZE"
    const val EXTRA_ID = "id"
    const val EXTRA_TITLE = "title"

    /**
     * One alarm to set: the reminder id, the title for the notification, and the moment it fires.
     */
    data class Planned(val id: String, val title: String, val at: Instant)

    /** Pure planning step (testable): who actually gets an alert on this device. */
    fun plan(
        reminders: Collection<ReminderDTO>,
        ownerId: String?,
        now: Instant = Instant.now(),
    ): List<Planned> =
        reminders
            .filter { it.status == "ACTIVE" || it.status == "DRAFT" }
            .filter { it.source != "CALENDAR" }
            .filter { r ->
                Grouping.listDate(r.dueAt.toInstant(), r.deliveries, now) > now
            }
            .filter { r ->
                val ids = r.recipients.map { it.recipientId }
                // No recipients counts as the owner's own reminder. Otherwise the owner must be
                // listed. With a null ownerId, only recipient-less reminders pass.
                ids.isEmpty() || (ownerId != null && ownerId in ids)
            }
            .map { Planned(it.id, it.title, Grouping.listDate(it.dueAt.toInstant(), it.deliveries, now)) }
            .sortedBy { it.at }
            .take(LIMIT)

    /**
     * Applied after sortedBy, so the earliest moments are kept; with 70 eligible reminders, the 6
     * latest get no alarm on this pass.
     */
    private const val LIMIT = 64 // Keep the alarm set bounded.

    /**
     * The channel is created only when absent; an existing channel keeps its settings.
     */
    fun ensureChannel(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java)
        if (nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL,
                    "Reminders",
                    NotificationManager.IMPORTANCE_HIGH,
                ).apply { description = "Alerts at the due time" },
            )
        }
    }

    /** Rebuild the alarm set and cancel anything no longer planned. */
    fun reconcile(
        context: Context,
        snapshot: Snapshot,
        now: Instant = Instant.now(),
    ) {
        // The first person with isOwner supplies the id; with none, plan only keeps reminders that
        // have no recipients.
        val ownerId = snapshot.people.values.firstOrNull { it.isOwner }?.id
        val planned = plan(snapshot.reminders.values, ownerId, now)
        val am = context.getSystemService(AlarmManager::class.java)
        val plannedIds = planned.map { it.id }.toSet()
        val scheduledKey = "scheduled"
        val prefs = context.getSharedPreferences("alarms", Context.MODE_PRIVATE)
        // Joins the ids recorded last time with every reminder currently known, so the cancel loop
        // also reaches unplanned reminders the prefs never recorded.
        val previous = prefs.getStringSet(scheduledKey, emptySet()).orEmpty() + snapshot.reminders.keys
        for (id in previous - plannedIds) {
            // An empty title still matches, because PendingIntent matching ignores extras;
            // component, action and request code pick the alarm.
            am.cancel(alarmIntent(context, id, ""))
        }
        // Recorded so the next reconcile can cancel these ids even after they leave the snapshot.
        prefs.edit().putStringSet(scheduledKey, plannedIds).apply()

        // canScheduleExactAlarms exists only from Android 12, so older versions go straight to
        // exact alarms.
        val canExact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
        for (p in planned) {
            // Setting an alarm with an equal PendingIntent replaces the earlier one, so each id
            // holds at most one alarm, now carrying the current title.
            val pi = alarmIntent(context, p.id, p.title)
            if (canExact) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, p.at.toEpochMilli(), pi)
            } else {
                // No exact-alarm permission: inexact beats not firing at all.
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, p.at.toEpochMilli(), pi)
            }
        }
    }

    /**
     * The per-id action keeps two reminders apart even if their hashCodes collide.
     */
    private fun alarmIntent(
        context: Context,
        id: String,
        title: String,
    ): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            id.hashCode(),
            Intent(context, ReminderAlarmReceiver::class.java)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .setAction("alarm:$id"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    fun show(context: Context, id: String, title: String) {
        ensureChannel(context)
        // Tapping the body opens MainActivity, with SINGLE_TOP reusing an instance already on top.
        val open = PendingIntent.getActivity(
            context,
            id.hashCode(),
            Intent(context, MainActivity::class.java).setFlags(
                android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP,
            ),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText("Due now")
            .setContentIntent(open)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .addAction(0, "Done", showAction(context, id, ACTION_DONE, 1))
            .addAction(0, "Snooze 1 hour", showAction(context, id, ACTION_SNOOZE, 2))
            .build()
        try {
            // Posting under id.hashCode() replaces an earlier alert for the same reminder.
            NotificationManagerCompat.from(context).notify(id.hashCode(), notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted.
            Log.w("Ingat", "notification refused: $e")
        }
    }

    /**
     * Offsets 1 and 2 give Done and Snooze separate request codes, so updating one never rewrites
     * the other.
     */
    private fun showAction(context: Context, id: String, action: String, offset: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            id.hashCode() + offset,
            Intent(context, ReminderActionReceiver::class.java).setAction(action).putExtra(EXTRA_ID, id),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
