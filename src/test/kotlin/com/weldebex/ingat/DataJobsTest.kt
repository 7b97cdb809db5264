/*
 * Tests the data layer without launching the UI, against the server reached through app.server.
 * One test covers a full sync followed by an incremental one. Another covers writes made while the
 * server is stopped: they are queued, kept across a new Store, and pushed by the next sync. The
 * last shows the agenda push reading the phone's calendar through the nested Calendar provider,
 * whose rows each test sets before registering it.
 */
package com.weldebex.ingat

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Settings
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.net.AttendeeBody
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.reminder

/** The data layer's jobs against the server stand-in: sync, the offline queue, the agenda push. */
@RunWith(RobolectricTestRunner::class)
class DataJobsTest {
    /**
     * With launch false, the tests call app.sync and the store themselves.
     */
    @get:Rule val app = IngatApp(launch = false)

    /**
     * A fixed zone makes the draft-to-body conversions independent of the machine's default zone.
     */
    private val zone = ZoneId.of("Asia/Jakarta")

    @Test fun syncFillsTheSnapshotThenAppliesOnlyWhatChangedSince() {
        app.sync()
        val s = app.store.state.value
        assertEquals(SyncPhase.Idle, app.store.phase.value)
        assertEquals("acc_rina", s.account?.id)
        assertTrue(s.people.keys.containsAll(listOf("p_rina", "p_budi", "p_ahmad")))
        assertEquals(listOf("p_budi", "p_sari"), s.groups["g_family"]?.memberIds)
        assertEquals("Pay the electricity bill", s.reminders["r_bill"]?.title)
        assertTrue(s.templates.any { it.key == "payment" })
        // A non-empty since after the first sync is what lets the next sync ask only for changes.
        assertTrue(app.settings.since.isNotEmpty())

        app.server.edit {
            val now = Instant.now().toString()
            val a = account("acc_rina")
            // updatedAt is set to now so the change counts as newer than since.
            a.reminder("r_bill").let { it.dto = it.dto.copy(title = "Pay the water bill", updatedAt = now) }
            // A set deletedAt is how a deletion reaches an incremental sync, so the store drops
            // the reminder.
            a.reminder("r_dinner").let { it.dto = it.dto.copy(deletedAt = now, updatedAt = now) }
            // Gone without a trace: only a full sync would drop it.
            a.reminders.removeIf { it.dto.id == "r_gift" }
        }
        app.sync()
        val after = app.store.state.value.reminders
        assertEquals("Pay the water bill", after["r_bill"]?.title)
        assertNull(after["r_dinner"])
        // The removed row reports nothing since the last sync, so an incremental sync keeps its
        // local copy.
        assertTrue("r_gift" in after)
    }

    @Test fun editsMadeOfflineAreKeptAcrossARestartAndPushedByTheNextSync() = runBlocking {
        app.sync()
        val bill = app.store.state.value.reminders.getValue("r_bill")
        val edit = ReminderDraft.editing(bill, null, app.store.state.value.groups.values).copy(title = "Pay the water bill")
        // This id is unknown to the server, so replaying its update fails.
        val ghost = edit.copy(id = "r_ghost")
        // This create reuses an id the server already has.
        val taken = ReminderDraft(id = "r_dinner", title = "Dinner again")
        val port = app.server.port
        // The port is kept, so the server can come back at the same address for the restarted
        // store.
        app.server.stop()
        // The local row is applied at once, which is why the title has already changed before any
        // sync.
        app.store.updateReminder(bill.id, edit.updateFields(zone), edit.localRow(bill, zone))
        app.store.updateReminder(ghost.id, ghost.updateFields(zone), ghost.localRow(null, zone))
        app.store.createReminder(taken.createBody(zone), taken.localRow(null, zone))
        assertEquals("Pay the water bill", app.store.state.value.reminders["r_bill"]?.title)

        // A new Store built from the same context can see the queue only because the queue is
        // persisted.
        val restarted = Store(app.context, Settings(app.context))
        // The queued writes keep their order: two updates, then the create.
        assertEquals(listOf("update", "update", "create"), restarted.state.value.pending.map { it.kind })
        assertEquals("Pay the water bill", restarted.state.value.reminders["r_bill"]?.title)
        app.server.start(port)
        // The unknown reminder (404) and the taken id (409) are dropped; the edit goes through.
        restarted.sync()
        // Writes the server refused do not leave the phase Failed; the sync ends Idle.
        assertEquals(SyncPhase.Idle, restarted.phase.value)
        assertTrue(restarted.state.value.pending.isEmpty())
        assertEquals("Pay the water bill", app.server.edit { account("acc_rina").reminder("r_bill").dto.title })

        // With the server up, the taken id fails straight away with a SaveException. Nothing is
        // added to the queue.
        val refused = assertThrows(SaveException::class.java) {
            runBlocking { restarted.createReminder(taken.createBody(zone), taken.localRow(null, zone)) }
        }
        assertEquals("This reminder exists already.", refused.message)
        assertTrue(restarted.state.value.pending.isEmpty())
    }

    @Test fun syncPushesTheChosenCalendarsNextFourteenDays() {
        val day = Duration.ofDays(1).toMillis()
        val now = System.currentTimeMillis()
        // Of these four instances, only event 7 should be pushed: 8 belongs to calendar 2, which
        // is not chosen, 9 is cancelled, and 10 begins twenty days ahead.
        Calendar.rows = listOf(
            arrayOf(7L, " Dentist ", now + day, now + day + 3_600_000, 0, " Klinik Gigi ", "Home", 1L, 1),
            arrayOf(8L, "Standup", now + 2 * day, now + 2 * day, 0, null, "Work", 2L, 1),
            arrayOf(9L, "Called off", now + 3 * day, now + 3 * day, 1, null, "Home", 1L, CalendarContract.Instances.STATUS_CANCELED),
            arrayOf(10L, "Holiday", now + 20 * day, now + 21 * day, 1, null, "Home", 1L, 1),
        )
        // Registers the provider under the calendar authority, so the store's queries reach it.
        Robolectric.setupContentProvider(Calendar::class.java, CalendarContract.AUTHORITY)
        // READ_CALENDAR is granted, so the calendar can be read during sync.
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.READ_CALENDAR)
        // Only calendar 1 is chosen for the agenda.
        app.settings.agendaCalendarIds = setOf(1L)
        // The account's agenda mode is set on the server before the sync.
        app.server.edit { account("acc_rina").agendaMode = "DAILY" }
        app.sync()

        val pushed = app.server.edit { account("acc_rina").agenda }!!
        // A fourteen-day window is 336 hours; the check allows one hour either side.
        assertTrue(Duration.between(Instant.parse(pushed.from), Instant.parse(pushed.to)).toHours() in 335..337)
        val e = pushed.events.single()
        // The external id joins the event id and its begin millis with an at sign. Title and
        // location arrive trimmed.
        assertEquals(listOf("7@${now + day}", "Dentist", "Klinik Gigi", "Home"), listOf(e.externalId, e.title, e.location, e.calendarName))
        // The attendee's name and e-mail are trimmed and the e-mail lowercased, and the blank
        // second attendee row is left out.
        assertEquals(listOf(AttendeeBody("Budi", "budi@example.com")), e.attendees)
    }

    /** The phone's calendar: instances inside the asked range, and each event's attendees. */
    class Calendar : ContentProvider() {
        /**
         * rows is shared through the companion, so the test can set it before Robolectric creates
         * the provider.
         */
        companion object { var rows = listOf<Array<Any?>>() }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection).apply {
                // Any query whose first path segment is attendees gets the same two rows, whatever
                // the event.
                if (uri.pathSegments[0] == "attendees") {
                    addRow(arrayOf<Any?>(" Budi ", " Budi@Example.com ", 1))
                    addRow(arrayOf<Any?>(null, " ", 0))
                } else {
                    // The last two path segments are read as begin and end millis, and a row is
                    // returned when its begin lies in [begin, end).
                    val (begin, end) = uri.pathSegments.takeLast(2).map { it.toLong() }
                    rows.filter { (it[2] as Long) in begin until end }.forEach { addRow(it) }
                }
            }

        /**
         * onCreate returns true, so Robolectric treats the provider as ready.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
