package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** One line of Upcoming: a reminder at one of its times; an early send carries its lead time. */
data class UpcomingEntry(val reminder: ReminderDTO, val at: Instant, val leadTimeMinutes: Int?)

/** A day heading: TOMORROW, else the weekday and date, in capitals. */
fun dayTitle(day: LocalDate, now: Instant): String {
    val today = now.atZone(ZoneId.systemDefault()).toLocalDate()
    return when (day) {
        today -> tr("Today").uppercase(appLocale())
        today.plusDays(1) -> tr("TOMORROW")
        else -> day.format(DateTimeFormatter.ofPattern("EEEE d MMMM", appLocale())).uppercase(appLocale())
    }
}

/** Filter keys of Upcoming with their labels; the key is kept in Settings.upcomingFilter. */
private val UPCOMING_FILTERS = listOf("all" to "All", "others" to "To others", "meetings" to "Calendar")

/**
 * The Upcoming tab: reminders from tomorrow on, by day (Grouping.upcomingByDay), each at the date
 * the list shows for it plus its early sends, narrowed by [filter].
 */
@Composable
fun UpcomingScreen(
    snapshot: Snapshot,
    phase: SyncPhase,
    onSync: () -> Unit,
    onCloseReminder: (ReminderDTO) -> Unit,
    onEditReminder: (ReminderDTO) -> Unit,
    filter: String,
    onFilterChange: (String) -> Unit,
) {
    val now = Instant.now()
    val zone = ZoneId.systemDefault()
    val shown = snapshot.reminders.values
        .filter { it.status == "ACTIVE" || it.status == "DRAFT" }
        .filter { r ->
            when (filter) {
                "others" -> r.recipients.any { snapshot.people[it.recipientId]?.isOwner == false }
                "meetings" -> r.source == "CALENDAR"
                else -> true
            }
        }
    val entries = shown.flatMap { r ->
        val due = r.dueAt.toInstant()
        listOf(UpcomingEntry(r, Grouping.listDate(due, r.deliveries, now), null)) +
            Grouping.earlySends(due, r.deliveries, now, zone).map { UpcomingEntry(r, it.fireAt, it.leadTimeMinutes) }
    }
    val days = Grouping.upcomingByDay(entries, { it.at }, now, zone)

    PinnedGlassHeader({
        ScreenTitle("Upcoming", phase, onSync)
        GlassTabs(UPCOMING_FILTERS, filter, onFilterChange, Modifier.padding(horizontal = 14.dp))
    }) { pad ->
        LazyColumn(
            Modifier.padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = pad),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { SyncFailureItem(phase) }
            if (days.isEmpty()) item { upcomingEmpty(filter) }
            for ((day, items) in days) {
                // Called directly: a class of a composable function type is not invocable as a lambda at run time.
                item(key = "day-$day") { DayTitleItem(day, now).invoke(this) }
                item(key = "entries-$day") {
                    UpcomingEntriesItem(GlassTint.BLUE, items, snapshot, now, onCloseReminder, onEditReminder).invoke(this)
                }
            }
            item { Spacer(Modifier.height(22.dp)) }
        }
    }
}

@Composable
private fun upcomingEmpty(filter: String) {
    val title = when (filter) {
        "others" -> "Nothing to others coming up"
        "meetings" -> "No meetings coming up"
        else -> "No upcoming reminders"
    }
    val hint = if (filter in setOf("others", "meetings")) "Switch the filter to All to see everything."
    else "Reminders from tomorrow on appear here, by day."
    Column(Modifier.fillMaxWidth().glass(22).padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(tr(title), color = Pastel.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(tr(hint), color = Pastel.mut, fontSize = 13.sp)
    }
}
