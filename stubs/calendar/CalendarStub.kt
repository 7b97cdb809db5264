// A stand-in for the phone's calendar provider (CalendarContract), for tests (Robolectric has none):
// calendars, events and attendees held in memory, answering the queries of data/CalendarReader.kt.
package stubs.calendar

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Attendees
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Instances
import org.robolectric.Robolectric

class CalendarStub : ContentProvider() {
    class Calendar(val id: Long, val name: String, val account: String, val visible: Boolean = true)
    class Attendee(val name: String?, val email: String?)
    class Event(
        val id: Long, val calendarId: Long, val title: String?, val begin: Long, val end: Long,
        val allDay: Boolean = false, val location: String? = null,
        val status: Int = Instances.STATUS_CONFIRMED, val attendees: List<Attendee> = emptyList(),
    )

    val calendars = mutableListOf<Calendar>()
    val events = mutableListOf<Event>()

    override fun onCreate() = true

    /**
     * Checks no permission and ignores sort, unlike Android's calendar provider, which needs
     * READ_CALENDAR and applies the sort order it is given.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val rows: List<Map<String, Any?>> = when (uri.pathSegments.firstOrNull()) {
            "calendars" -> calendars.sortedWith(compareBy({ it.account }, { it.name })).map {
                mapOf(Calendars._ID to it.id, Calendars.CALENDAR_DISPLAY_NAME to it.name, Calendars.ACCOUNT_NAME to it.account,
                    Calendars.VISIBLE to if (it.visible) 1 else 0)
            }
            // instances/when/<begin>/<end>: the events that overlap the range, by begin.
            "instances" -> {
                val (from, to) = uri.pathSegments.takeLast(2).map { it.toLong() }
                events.filter { it.begin < to && it.end > from }.sortedBy { it.begin }.map { e ->
                    val cal = calendars.first { it.id == e.calendarId }
                    mapOf(Instances.EVENT_ID to e.id, Instances.TITLE to e.title, Instances.BEGIN to e.begin, Instances.END to e.end,
                        Instances.ALL_DAY to if (e.allDay) 1 else 0, Instances.EVENT_LOCATION to e.location,
                        Instances.CALENDAR_DISPLAY_NAME to cal.name, Instances.CALENDAR_ID to cal.id, Instances.STATUS to e.status)
                }
            }
            "attendees" -> events.flatMap { e ->
                e.attendees.map { mapOf(Attendees.EVENT_ID to e.id, Attendees.ATTENDEE_NAME to it.name, Attendees.ATTENDEE_EMAIL to it.email,
                    Attendees.ATTENDEE_RELATIONSHIP to Attendees.RELATIONSHIP_ATTENDEE) }
            }
            else -> emptyList()
        }
        // Selections of the form "column = value" or "column = ?" (the only ones CalendarReader makes).
        val wanted = selection?.split("=")?.map { it.trim() }?.let { (col, v) -> col to if (v == "?") args!![0] else v }
        val cursor = MatrixCursor(projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: emptyArray())
        rows.filter { r -> wanted == null || r[wanted.first]?.toString() == wanted.second }
            .forEach { r -> cursor.addRow(cursor.columnNames.map { r[it] }) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Nothing is written in this stub: insert gives null, and delete and update give 0, where
     * Android's provider stores and changes rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** Registers a fresh stand-in as the calendar provider of the test's application. */
        fun install(): CalendarStub = Robolectric.setupContentProvider(CalendarStub::class.java, CalendarContract.AUTHORITY)
    }
}
