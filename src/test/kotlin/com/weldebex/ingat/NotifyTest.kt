/*
 * Holds three test classes for alerts on the phone. NotificationsTest fires scheduled alarms
 * through Robolectric's shadows and presses the notification's buttons, then checks the server and
 * the alarms that are left. WidgetTest renders TodayWidget with Glance into real views and reads
 * their texts in order. ReminderPlanTest checks ReminderNotifications.plan directly: which
 * reminders get an alert, at what time, in what order, and how many.
 */
package com.weldebex.ingat

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.glance.appwidget.compose
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.net.DeliveryDTO
import com.weldebex.ingat.net.RecipientRef
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.notify.ReminderNotifications
import com.weldebex.ingat.widget.TodayWidget
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.reminder

/** Issue 15: an alarm per reminder of the owner's, its notification, Done and Snooze. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule val app = IngatApp(launch = false)

    /**
     * A getter, so each read, including inside waitUntil, sees the alarms as they are now.
     */
    private val alarms get() = shadowOf(app.context.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * An alarm is found by the "id" extra of its PendingIntent's saved intent; single() fails if
     * there is none or more than one.
     */
    private fun alarmOf(id: String) = alarms.single { shadowOf(it.operation).savedIntent.getStringExtra("id") == id }
    private fun server(id: String) = app.server.edit { account("acc_rina").reminder(id).dto }

    /** Fires the alarm of [id] and presses the notification's button [action]. */
    private fun fire(id: String, action: String) {
        // Sending the alarm's PendingIntent and idling the main looper runs the work it posts,
        // which shows the notification.
        alarmOf(id).operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == server(id).title }
        assertEquals(listOf("Done", "Snooze 1 hour"), n.actions.map { it.title.toString() })
        n.actions.single { it.title == action }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun twoAlarmsAfterASyncDoneClosesAndDropsOneSnoozeMovesOneAnHourOn() {
        app.addReminder("r_walk", "Walk the dog", Instant.now().plus(Duration.ofHours(3)), "p_rina")
        app.launch()
        // After launch, one alarm exists for the seeded r_vitamins and one for the added r_walk.
        assertEquals(setOf("r_vitamins", "r_walk"), alarms.map { shadowOf(it.operation).savedIntent.getStringExtra("id") }.toSet())

        fire("r_walk", "Done")
        // Done closes the reminder on the server and cancels its alarm, leaving one.
        app.waitUntil { server("r_walk").status == "DONE" && alarms.size == 1 }

        val before = Instant.now()
        fire("r_vitamins", "Snooze 1 hour")
        // Snooze counts the hour from now: the seed's dueAt was two hours on.
        app.waitUntil { Instant.parse(server("r_vitamins").dueAt) in before.plusSeconds(3600)..Instant.now().plusSeconds(3600) }
        app.waitUntil { alarmOf("r_vitamins").triggerAtMs >= before.plusSeconds(3600).toEpochMilli() }
    }
}

/** Issue 15: the Today widget as a host shows it. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp(launch = false)

    /**
     * Collects every TextView's text, depth first and in child order, which matches the order the
     * widget lays them out.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test fun theWidgetShowsTheQueueTimesAndTitlesTheOverdueCountAndHowManyMore() {
        val now = Instant.now()
        // Five errands 10 to 50 minutes ahead for the owner, plus one an hour past for another
        // person, which is counted as overdue.
        for (i in 1..5) app.addReminder("r_e$i", "Errand $i", now.plus(Duration.ofMinutes(10L * i)), "p_rina")
        app.addReminder("r_laundry", "Fetch the laundry", now.minus(Duration.ofHours(1)), "p_budi")
        // Syncs first, so the store the widget reads holds the new reminders.
        app.sync()
        // compose() builds RemoteViews, and apply() inflates them into a real view tree.
        val views = runBlocking { TodayWidget().compose(app.context) }
        val shown = texts(views.apply(app.context, FrameLayout(app.context)))
        // The widget shows times as HH.mm in the default zone, taken from the synced dueAt.
        val time = { i: Int -> app.store.state.value.reminders.getValue("r_e$i").dueAt.let { Instant.parse(it) }
            .atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH.mm")) }
        // Six in the queue (the seed's "Take vitamins" last): four rows, then "+2 more".
        assertEquals(listOf("TODAY", "1 overdue") + (1..4).flatMap { listOf(time(it), "Errand $it") } + "+2 more", shown)
    }
}

/** The rules the alarms rest on: who gets an alert on this phone, and when. */
class ReminderPlanTest {
    /**
     * A fixed now, so due times are plain minute offsets from it.
     */
    private val now = Instant.parse("2026-03-02T08:00:00Z")

    /**
     * dueIn is in minutes from now; by default a reminder is ACTIVE, from the app, and has no
     * recipients.
     */
    private fun r(id: String, dueIn: Long, to: List<String> = emptyList(), status: String = "ACTIVE", source: String = "APP",
        deliveries: List<DeliveryDTO> = emptyList()) = ReminderDTO(id, "T $id", dueAt = now.plusSeconds(dueIn * 60).toString(),
        timezone = "UTC", source = source, status = status, calendarKind = "NONE", createdAt = "", updatedAt = "",
        recipients = to.map { RecipientRef(it) }, deliveries = deliveries)

    /**
     * Kept: reminders with no recipients, or with "me" among them, that are not DONE, not in the
     * past and not from the calendar; DRAFT is kept too. "resent" is due in 5 minutes, but its
     * alert is taken at its SCHEDULED delivery 90 minutes on, so it sorts last: nobody 20, mine
     * 30, draft 40, resent 90.
     */
    @Test fun onlyLiveFutureRemindersForTheOwnerOrNobodyGetAlertsEarliestFirst() {
        val later = DeliveryDTO("d", "me", 0, now.plusSeconds(90 * 60).toString(), "SCHEDULED")
        val all = listOf(
            r("mine", 30, listOf("me", "budi")), r("nobody", 20), r("draft", 40, status = "DRAFT"),
            r("others", 10, listOf("budi")), r("done", 10, status = "DONE"), r("past", -5),
            r("meeting", 10, source = "CALENDAR"), r("resent", 5, listOf("me"), deliveries = listOf(later)),
        )
        val plan = ReminderNotifications.plan(all, "me", now)
        assertEquals(listOf("nobody", "mine", "draft", "resent"), plan.map { it.id })
        assertEquals(now.plusSeconds(90 * 60), plan.last().at)
        // With no owner, only reminders without recipients are planned.
        assertEquals(listOf("nobody", "draft"), ReminderNotifications.plan(all, null, now).map { it.id })
        // Seventy eligible reminders give no more than 64 alerts.
        assertEquals(64, ReminderNotifications.plan((1..70).map { r("n$it", it.toLong()) }, null, now).size)
    }
}
