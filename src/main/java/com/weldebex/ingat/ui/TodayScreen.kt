/*
 * Builds the Today tab from the snapshot's ACTIVE and DRAFT reminders. Grouping.todayBucket splits
 * them into today's queue and the overdue list, and each list is sorted by Grouping.listDate. From
 * both lists it then works out which recipients have still not confirmed. TodayScreen lays all of
 * this out in one LazyColumn under a pinned header: a hero for the earliest queued reminder, the
 * rest under a label, a yellow card for overdue reminders with a call button per unconfirmed
 * person, and the waiting list. The lists are rebuilt from the snapshot on each composition, and
 * one shared now and zone keep the buckets and dates consistent.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Instant
import java.time.ZoneId

/**
 * The Today tab: the day's queue as Grouping.todayBucket sorts it (the hero first, then the rest),
 * the overdue ones with whoever has not confirmed, and the people still to answer.
 */
@Composable
fun TodayScreen(
    snapshot: Snapshot,
    phase: SyncPhase,
    onSync: () -> Unit,
    onCloseReminder: (ReminderDTO) -> Unit,
    onEditReminder: (ReminderDTO) -> Unit,
    onQuestions: () -> Unit,
    onNewTask: () -> Unit,
    onTextReminder: (ReminderDTO, String) -> Unit,
    onCallReminder: (ReminderDTO, String) -> Unit,
) {
    // One instant and zone for every bucket and date below, as in TodayWidget.
    val now = Instant.now()
    // The zone is taken once here and passed to the bucketing, the caption and the waiting list,
    // so all three read the same local day.
    val zone = ZoneId.systemDefault()
    // A reminder with any status other than ACTIVE or DRAFT is dropped here, so it appears in none
    // of the sections below.
    val all = snapshot.reminders.values.filter { it.status == "ACTIVE" || it.status == "DRAFT" }
    // These local functions capture now and zone. A reminder whose bucket is neither QUEUE nor
    // OVERDUE ends up in neither list.
    fun bucket(r: ReminderDTO) = Grouping.todayBucket(r.dueAt.toInstant(), r.deliveries, now, zone)
    fun listDate(r: ReminderDTO) = Grouping.listDate(r.dueAt.toInstant(), r.deliveries, now)
    // The sort is ascending and stable, so queue.first() is the reminder with the earliest list
    // date, and ties keep the map's value order.
    val queue = all.filter { bucket(it) == Grouping.TodayBucket.QUEUE }.sortedBy { listDate(it) }
    val overdue = all.filter { bucket(it) == Grouping.TodayBucket.OVERDUE }.sortedBy { listDate(it) }
    // Each reminder has exactly one bucket, so no reminder is counted twice here. A person can
    // still appear several times, once for each reminder they have not confirmed.
    val waiting = waitingOn(queue + overdue, snapshot.people, now)

    // The header's height comes back as pad and becomes the list's top content padding, so the
    // first item starts below the pinned header.
    PinnedGlassHeader({ ScreenTitle("Today", phase, onSync) }) { pad ->
        LazyColumn(
            Modifier.padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = pad),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // This is always the first item; phase alone decides what it shows.
            item { SyncFailureItem(phase) }
            item { TodayCaption(zone, queue) }
            if (queue.isEmpty()) {
                // The empty card replaces only the queue part. The overdue and waiting sections
                // below still render when they have entries.
                item { todayEmpty(onNewTask) }
            } else {
                // With a queue of 3, this shows the first as the hero, and the label and TodayRest
                // follow with the other 2.
                item { TodayHero(queue.first(), now, snapshot, onEditReminder) }
                // The label and the rest are skipped when the hero is the only reminder queued.
                if (queue.size > 1) {
                    item { sectionLabel(tr("GOING OUT TODAY")) }
                    item { TodayRest(queue.drop(1), snapshot, now, onCloseReminder, onEditReminder) }
                }
            }
            if (overdue.isNotEmpty()) {
                // The count is joined with a middle dot before uppercasing, so 3 overdue reminders
                // read as the translated word, a dot and 3, all in capitals for appLocale.
                item { sectionLabel("${tr("Overdue")} \u00b7 ${overdue.size}".uppercase(appLocale())) }
                // All overdue reminders share one lazy item, so the list composes the whole card
                // at once rather than row by row.
                item { overdueCard(overdue, snapshot, now, onCloseReminder, onEditReminder, onCallReminder) }
            }
            if (waiting.isNotEmpty()) {
                item { sectionLabel(tr("STILL WAITING ON")) }
                // WaitingItemContent is built on every composition, and its Content is called
                // inside the LazyItemScope.
                item { with(WaitingItemContent(waiting, onEditReminder, onTextReminder, now, zone)) { Content() } }
            }
            item {
                // Because clickable comes before padding, the tap area includes the 12 dp of
                // vertical padding.
                Row(Modifier.clickable(onClick = onQuestions).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.AutoMirrored.Outlined.HelpOutline, null, Modifier.size(18.dp), tint = Pastel.mut)
                    Spacer(Modifier.width(6.dp))
                    Text(tr("How Ingat works"), color = Pastel.mut, fontSize = 13.sp)
                }
            }
            // The bottom spacer keeps the last row clear of the screen's lower edge when the list
            // is scrolled to the end.
            item { Spacer(Modifier.height(22.dp)) }
        }
    }
}

/**
 * The people a reminder still waits on: each recipient other than you who has not confirmed, by
 * their latest delivery that is due: sent (waiting for an answer) or about to go (on its way).
 */
private fun waitingOn(reminders: List<ReminderDTO>, people: Map<String, PersonDTO>, now: Instant): List<Waiting> =
    reminders.flatMap { r ->
        r.recipients.filter { it.confirmedAt == null }.mapNotNull { ref ->
            val person = people[ref.recipientId]?.takeIf { !it.isOwner } ?: return@mapNotNull null
            // For each person, this keeps only that person's deliveries that are not cancelled and
            // whose fireAt has passed, then takes the latest. With none, the person is left out.
            val last = r.deliveries
                .filter { it.recipientId == person.id && it.state != "CANCELLED" && it.fireAt.toInstant() <= now }
                .maxByOrNull { it.fireAt.toInstant() } ?: return@mapNotNull null
            // Example: a person has a SENT delivery at 08:00 and a SCHEDULED one at 09:00, and now
            // is 10:00. The 09:00 delivery is the latest, so they show as on the way since 09:00.
            // A SENT delivery falls back to fireAt when sentAt is null, and any other state drops
            // the person. The final sort puts the oldest time first.
            when (last.state) {
                "SENT" -> Waiting(r, person, (last.sentAt ?: last.fireAt).toInstant(), false)
                "SCHEDULED", "HELD" -> Waiting(r, person, last.fireAt.toInstant(), true)
                else -> null
            }
        }
    }.sortedBy { it.lastSentAt }

/**
 * sectionLabel shows its text as given. Callers pass the translation, already in capitals or
 * uppercased themselves.
 */
@Composable
private fun sectionLabel(text: String) {
    Text(text, color = Pastel.mut, fontSize = 12.sp, letterSpacing = 1.2.sp, modifier = Modifier.padding(start = 4.dp, top = 6.dp))
}

/**
 * todayEmpty offers a button to the new-reminder flow when nothing is queued for today.
 */
@Composable
private fun todayEmpty(onNewTask: () -> Unit) {
    // The 22 given to glass matches the overdue card and the empty Upcoming card.
    Column(Modifier.fillMaxWidth().glass(22).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(tr("Nothing goes out today"), color = Pastel.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Button(onNewTask, shape = RoundedCornerShape(14.dp)) { Text(tr("New reminder")) }
    }
}

/** Overdue reminders, each with the people who have not confirmed it and a call to them. */
@Composable
private fun overdueCard(
    overdue: List<ReminderDTO>,
    snapshot: Snapshot,
    now: Instant,
    onDone: (ReminderDTO) -> Unit,
    onOpen: (ReminderDTO) -> Unit,
    onCall: (ReminderDTO, String) -> Unit,
) {
    // A yellow tint marks this card apart from the plain glass cards around it.
    Column(Modifier.fillMaxWidth().glass(22, GlassTint.YELLOW)) {
        // The index is kept only to decide where the dividers go.
        overdue.forEachIndexed { i, r ->
            ReminderRow(r, snapshot.people, now, onDone, onOpen)
            // Unlike waitingOn, this does not look at deliveries. Every unconfirmed recipient
            // other than the owner is listed, and recipients missing from people are skipped.
            r.recipients.filter { it.confirmedAt == null }
                .mapNotNull { snapshot.people[it.recipientId]?.takeIf { p -> !p.isOwner } }
                .forEach { p ->
                    Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${tr("Not confirmed by")} ${p.name}", color = Pastel.yellowDeep, fontSize = 12.sp, modifier = Modifier.weight(1f))
                        // The call gets the reminder and the person's id. The icon's content
                        // description names the person, for screen readers.
                        IconButton({ onCall(r, p.id) }) { Icon(Icons.Filled.Call, "${tr("Call")} ${p.name}", tint = Pastel.ink) }
                    }
                }
            // Dividers go between reminders, never after the last one.
            if (i < overdue.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
        }
    }
}
