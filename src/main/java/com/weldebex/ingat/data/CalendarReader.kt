/*
 * Reads the system calendar through CalendarContract, but only when READ_CALENDAR is granted.
 * calendars lists visible calendars for the picker, while agenda queries Instances for a window
 * starting at local midnight today, keeps rows from the chosen calendar ids and packs them into an
 * AgendaPushBody. For each kept occurrence, agenda calls attendees with its event id, so attendee
 * lookups run one extra query per occurrence. Rows whose calendar name equals OWN are dropped in
 * both listings.
 */
package com.weldebex.ingat.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.weldebex.ingat.net.AgendaEventBody
import com.weldebex.ingat.net.AgendaPushBody
import com.weldebex.ingat.net.AttendeeBody
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * The CalendarProvider bridge. Everything that touches the system calendar
 * database lives here: enumerate the calendars the user can see (minus
 * Ingat's own calendar), and read a 14-day window of instances so recurring
 * events arrive expanded, each with a per-occurrence id `{event_id}@{begin_ms}`.
 */
object CalendarReader {

    /**
     * agenda adds this to today's local date, so the window covers whole calendar days, e.g. from
     * 00:00 on the 3rd up to 00:00 on the 17th.
     */
    const val WINDOW_DAYS = 14L
    /**
     * Matched exactly and case-sensitively against calendar display names.
     */
    private const val OWN = "Ingat"

    /**
     * Both readers check this first and return empty results instead of querying without
     * permission.
     */
    fun hasAccess(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED

    /** Every visible calendar except Ingat's own, for the picker. */
    fun calendars(context: Context): List<CalendarChoice> {
        if (!hasAccess(context)) return emptyList()
        val out = mutableListOf<CalendarChoice>()
        // Only calendars flagged visible are returned, grouped by account and then by display
        // name; a null cursor yields the empty list.
        val cursor = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
            ),
            "${CalendarContract.Calendars.VISIBLE} = 1",
            null,
            "${CalendarContract.Calendars.ACCOUNT_NAME}, ${CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}",
        ) ?: return out
        cursor.use {
            while (it.moveToNext()) {
                // A null display name becomes empty, so it never matches OWN and the calendar is
                // still listed.
                val title = it.getString(1) ?: ""
                if (title == OWN) continue // skip Ingat's own calendar
                out += CalendarChoice(it.getLong(0), title, it.getString(2) ?: "")
            }
        }
        return out
    }

    // Attendees are fetched per event with a separate query, at most 50 each.
    private fun attendees(context: Context, eventId: Long): List<AttendeeBody> {
        val out = mutableListOf<AttendeeBody>()
        context.contentResolver.query(
            CalendarContract.Attendees.CONTENT_URI,
            arrayOf(
                CalendarContract.Attendees.ATTENDEE_NAME,
                CalendarContract.Attendees.ATTENDEE_EMAIL,
                CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
            ),
            "${CalendarContract.Attendees.EVENT_ID} = ?",
            arrayOf(eventId.toString()),
            null,
        )?.use {
            // Reading stops once 50 attendees are kept; rows with neither a name nor an email are
            // skipped and don't count toward the cap.
            while (it.moveToNext() && out.size < 50) {
                val name = it.getString(0)?.trim()?.takeIf { s -> s.isNotEmpty() }?.take(120)
                // Emails are trimmed and lowercased, blank ones become null, and what remains is
                // cut to 120 characters.
                val email = it.getString(1)?.trim()?.lowercase()?.takeIf { s -> s.isNotEmpty() }?.take(120)
                if (name != null || email != null) out += AttendeeBody(name, email)
            }
        }
        return out
    }

    /**
     * With no permission or an empty chosen set, this still returns the window bounds, just with
     * no events.
     */
    fun agenda(
        context: Context,
        chosen: Set<Long>,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): AgendaPushBody {
        // Both bounds are local midnights turned into instants, so a daylight-saving change inside
        // the window makes it 14 calendar days rather than exactly 336 hours.
        val start = now.atZone(zone).toLocalDate().atStartOfDay(zone).toInstant()
        val end = now.atZone(zone).toLocalDate().plusDays(WINDOW_DAYS).atStartOfDay(zone).toInstant()
        val events = mutableListOf<AgendaEventBody>()

        if (hasAccess(context) && chosen.isNotEmpty()) {
            // Begin and end millis go in as path segments, and the provider expands recurring
            // events into one row per occurrence in that range.
            val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
                .appendPath(start.toEpochMilli().toString())
                .appendPath(end.toEpochMilli().toString()).build()
            // No selection is passed, so the calendar and status filtering happens in the loop
            // below.
            context.contentResolver.query(
                uri,
                arrayOf(
                    CalendarContract.Instances.EVENT_ID,
                    CalendarContract.Instances.TITLE,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.ALL_DAY,
                    CalendarContract.Instances.EVENT_LOCATION,
                    CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Instances.CALENDAR_ID,
                    CalendarContract.Instances.STATUS,
                ),
                null, null,
                "${CalendarContract.Instances.BEGIN} ASC",
            )?.use {
                // The cap counts only kept events, and because rows come sorted by begin, the
                // earliest occurrences are the ones kept.
                while (it.moveToNext() && events.size < 500) {
                    val calId = it.getLong(7)
                    if (calId !in chosen) continue
                    if (it.getInt(8) == CalendarContract.Instances.STATUS_CANCELED) continue
                    val calName = it.getString(6) ?: ""
                    if (calName == OWN) continue // belt and braces
                    val begin = it.getLong(2)
                    val eventId = it.getLong(0)
                    // externalId joins event id and occurrence start millis, e.g. event 42
                    // beginning at 1700000000000 gives "42@1700000000000", which tells repeats of
                    // one event apart.
                    events += AgendaEventBody(
                        externalId = "$eventId@$begin",
                        title = it.getString(1)?.trim()?.takeIf { t -> t.isNotEmpty() } ?: "(No title)",
                        startAt = Instant.ofEpochMilli(begin).toString(),
                        endAt = Instant.ofEpochMilli(it.getLong(3)).toString(),
                        allDay = it.getInt(4) == 1,
                        location = it.getString(5)?.trim()?.takeIf { l -> l.isNotEmpty() }?.take(200),
                        calendarName = calName.take(100),
                        attendees = attendees(context, eventId).takeIf { list -> list.isNotEmpty() },
                    )
                }
            }
        }

        // from and to always carry the window bounds, even when events is empty.
        return AgendaPushBody(
            from = start.toString(),
            to = end.toString(),
            events = events,
        )
    }
}
