/*
 * Builds the messages list: reminder rows are narrowed by tab, then by a chosen day or the default
 * window, then by search text and a status pill, grouped by local date newest first, and shown as
 * cards under a pinned header. Tapping a card opens a bottom sheet with that message's delivery
 * trail, and nudges go back to the caller as a reminder plus a person id. MessagesScreen owns all
 * screen state (pill, query, day, picker flag, selected row, nudged ids) and hands it to private
 * helpers as a value plus a change callback. stateOf wraps such a pair where a piece takes
 * MutableState.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.MessageRow
import com.weldebex.ingat.logic.Tr
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

// — Screen ——

private val timeFmt = DateTimeFormatter.ofPattern("HH.mm")
/**
 * Drives the day headings for dates other than today and yesterday; dayLabel applies a locale to
 * it.
 */
internal val dayFmt = DateTimeFormatter.ofPattern("EEEE d MMMM")
internal val shortDayFmt = DateTimeFormatter.ofPattern("EEE d MMMM yyyy")
/**
 * Day, short month and time, used for every stamp in the trail sheet, including the header line
 * and replies.
 */
private val stampFmt = DateTimeFormatter.ofPattern("d MMM HH.mm")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesScreen(
    snapshot: Snapshot,
    phase: SyncPhase,
    onSync: () -> Unit,
    onTextReminder: (ReminderDTO, String) -> Unit = { _, _ -> },
    tab: String = "me",
    onTabChange: (String) -> Unit = {},
    onEditReminder: (ReminderDTO) -> Unit,
) {
    // These values are remembered without keys, so they survive recomposition but reset when the
    // screen leaves composition.
    var filter by remember { mutableStateOf(Filter.ALL) }
    var query by remember { mutableStateOf("") }
    // Optional jump to one day; null shows the default time window.
    var day by remember { mutableStateOf<LocalDate?>(null) }
    var pickingDay by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<MessageRow?>(null) }
    // Ids of rows nudged from a card on this screen; messagesRowItem adds to it so the card's
    // Nudge pill disappears after one use.
    var nudged by remember { mutableStateOf<Set<String>>(emptySet()) }
    // One zone serves the day filter, the grouping and the day labels, so a row's heading always
    // matches the day it was filtered into.
    val zone = ZoneId.systemDefault()

    // Rows are rebuilt only when the snapshot key changes by equals; filter, query and day changes
    // reuse the same list.
    val rows = remember(snapshot) { MessageRow.rows(snapshot.reminders.values, snapshot.people) }
    // With a search query the time window is skipped, so older messages stay findable.
    val q = query.trim()
    // Tab "me" keeps rows with toMe true; any other tab value keeps the rest.
    val scoped = rows.filter { it.toMe == (tab == "me") }
    // A chosen day wins over the window and still allows search. For example, day set and query
    // "pay" gives that day's rows matching "pay". With no day and no query, only the default
    // window is kept.
    val windowed = when {
        // The !! is needed because a delegated var cannot be smart cast inside the lambda, even
        // after the null check.
        day != null -> scoped.filter { MessageRow.onDay(it, day!!, zone) }   // jump to that day
        q.isEmpty() -> scoped.filter { MessageRow.inWindow(it.at) }   // default time window
        else -> scoped
    }
    // The header receives this list, taken before the pill filter is applied.
    val searched = if (q.isEmpty()) windowed else windowed.filter { MessageRow.matches(it, q) }
    val visible = MessageRow.filtered(searched, filter.key)
    // Grouping uses the local date. A row at 23:30 UTC lands on the next day's group in a UTC+7
    // zone.
    val groups = visible.groupBy { it.at.atZone(zone).toLocalDate() }
        .toList().sortedByDescending { it.first }   // newest day first

    // The header composes over the list; topPad is the space it needs, passed on as top content
    // padding so the first item starts below it.
    PinnedGlassHeader({ messagesHeader(phase, onSync, tab, onTabChange, query, { query = it }, filter, { filter = it }, searched) }) { topPad ->
    LazyColumn(Modifier.padding(horizontal = 16.dp), contentPadding = PaddingValues(top = topPad)) {
        item {
            // The filter bar stays the first item even when the list is empty.
            messagesFilterBar(q, pickingDay, day, { pickingDay = it }, { day = it })
        }

        if (visible.isEmpty()) {
            item {
                // The empty message sits below the filter bar, so the day picker stays reachable.
                messagesEmptyState(q, tab, day, filter)
            }
        }

        // This loop's day shadows the screen's day state inside the loop body.
        for ((day, rowsForDay) in groups) {
            item { Text(dayLabel(day, zone)) }
            for (row in rowsForDay) {
                // Cards are keyed by row id, so ids must be unique across the whole list;
                // LazyColumn rejects duplicate keys. Day headings are unkeyed.
                item(key = row.id) {
                    messagesRowItem(snapshot, row, onTextReminder, nudged, { nudged = it }, { selected = it })
                }
            }
        }
        item { trailingSpacer() }
    }
    }

    // The sheet looks the reminder and person up again in the current snapshot. If the reminder is
    // gone, Open and Nudge are both omitted.
    selected?.let { sel ->
        val dto = snapshot.reminders[sel.reminderId]
        val person = sel.recipientId?.let { snapshot.people[it] }
        ModalBottomSheet(onDismissRequest = { selected = null }, containerColor = Color(0xF5F8F9F4)) {
            // toSelf is true when the recipient is unknown or is the owner.
            MessageTrailSheet(
                row = sel,
                active = dto?.status == "ACTIVE",
                toSelf = person == null || person.isOwner,
                personName = person?.name,
                onOpen = dto?.let { { selected = null; onEditReminder(it) } },
                onNudge = if (dto != null && person != null) ({ onTextReminder(dto, person.id) }) else null,
            )
        }
    }

    // The dialog is composed only while pickingDay is true. Confirm and dismiss both reset that
    // flag through their callbacks.
    if (pickingDay) {
        // The material date picker counts in UTC milliseconds, so the start of the day is taken in
        // UTC and the picker highlights that calendar date in any local zone.
        val initial = (day ?: LocalDate.now()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        val pickerState = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = { pickingDay = false },
            confirmButton = { pickDayButton(pickerState, { day = it }, { pickingDay = it }) },
            dismissButton = { TextButton(onClick = { day = null; pickingDay = false }) { clearDayLabel() } },
        ) { DatePicker(pickerState) }
    }
}

/**
 * Today and yesterday are compared in the given zone. With Tr.active, the Indonesian locale
 * formats the date and upper-cases the label; otherwise the device default is used.
 */
private fun dayLabel(d: LocalDate, zone: ZoneId): String {
    val today = LocalDate.now(zone)
    val loc = if (Tr.active) Locale.forLanguageTag("id") else Locale.getDefault()
    val s = when (d) {
        today -> tr("Today")
        today.minusDays(1) -> tr("Yesterday")
        else -> d.format(dayFmt.withLocale(loc))
    }
    return s.uppercase(loc)
}

/** The receipt trail: when each step happened, any reply, plus Open and Nudge. */
@Composable
fun MessageTrailSheet(
    row: MessageRow,
    active: Boolean,
    toSelf: Boolean,
    personName: String?,
    onOpen: (() -> Unit)?,
    onNudge: (() -> Unit)?,
) {
    // Each sheet reads the zone when it is composed, the same way the list does.
    val zone = ZoneId.systemDefault()
    // Remembered only while this sheet is shown. Dismissing it removes it from composition, so
    // reopening the sheet offers Nudge again. Sheet nudges are not added to the screen's nudged
    // set.
    var sent by remember { mutableStateOf(false) }
    // A null instant gives an empty string, so an unreached step prints no time.
    fun stamp(i: Instant?): String = i?.atZone(zone)?.format(stampFmt).orEmpty()

    // Queued / Sent / Delivered / Read; a step not reached yet is shown greyed.
    val steps = listOf(
        Triple(tr("Queued"), row.fireAt, true),
        Triple(tr("Sent"), row.sentAt, row.sentAt != null),
        Triple(tr("Delivered"), row.deliveredAt, row.deliveredAt != null),
        Triple(tr("Read"), row.readAt, row.readAt != null),
    )
    // Queued is always marked done, using fireAt. Sent, delivered and read count as done only once
    // their timestamps are non-null.
    Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(row.title, color = Pastel.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text("${row.personName} · ${stamp(row.at)}", color = Pastel.mut, fontSize = 13.sp)

        // Diagnosis — why it did/didn't land, in one line.
        if (row.status == MessageRow.Status.NOT_DELIVERED && row.reason != null) {
            // A reason is shown only for undelivered rows that carry one. Queued and waiting rows
            // show their translated outcome instead, and every other status gets no diagnosis
            // line.
            Text(row.reason, color = Pastel.yellowDeep, fontSize = 13.sp)
        } else if (row.status == MessageRow.Status.QUEUED || row.status == MessageRow.Status.WAITING) {
            Text(tr(row.outcome), color = Pastel.blueDeep, fontSize = 13.sp)
        }

        Text(tr("TRAIL"), color = Pastel.mut, fontSize = 12.sp, letterSpacing = 1.2.sp,
            modifier = Modifier.padding(top = 4.dp))
        Column(Modifier.fillMaxWidth().glass().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A step shows a stamp only if it is done and has a time. Queued with a null fireAt
            // shows a check and no time.
            for ((label, instant, done) in steps) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        if (done) Icons.Filled.CheckCircle else Icons.Outlined.Circle, null,
                        Modifier.width(18.dp), tint = if (done) Pastel.limeDeep else Pastel.faint,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(label, color = if (done) Pastel.ink else Pastel.faint, modifier = Modifier.weight(1f))
                    if (done && instant != null) Text(stamp(instant), color = Pastel.mut, fontSize = 12.sp)
                }
            }
            // Replies land at the end of the trail.
            for ((replyAt, reply) in row.replies) {
                // Each reply adds one row after the four steps, in the order row.replies holds
                // them.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.AutoMirrored.Filled.Reply, null, Modifier.width(18.dp), tint = Pastel.limeDeep)
                    Spacer(Modifier.width(8.dp))
                    Text("“$reply”", color = Pastel.limeDeep, modifier = Modifier.weight(1f))
                    Text(stamp(replyAt), color = Pastel.mut, fontSize = 12.sp)
                }
            }
        }
        // Sent or delivered rows with no read time get this hint instead of an unexplained grey
        // Read step.
        if (row.readAt == null && row.status in setOf(MessageRow.Status.SENT, MessageRow.Status.DELIVERED))
            Text(tr("Some phones never report read."), color = Pastel.faint, fontSize = 12.sp)

        // onOpen is null when the reminder is missing from the snapshot, and then the button is
        // hidden.
        if (onOpen != null) {
            OutlinedButton(onOpen, Modifier.fillMaxWidth()) { openLabel() }
        }

        // Nudge: send it once more, now, then acknowledge it.
        if (onNudge != null && !sent && MessageRow.canNudge(row, active, toSelf)) {
            // Shown only when a nudge callback exists, this sheet has not nudged yet, and
            // MessageRow.canNudge allows it. After one tap, the button and its note give way to
            // the confirmation line.
            Button(
                {
                    onNudge()
                    sent = true
                },
                Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive),
            ) { Text(("${tr("Nudge")} ${personName ?: ""}".trim()), fontWeight = FontWeight.SemiBold) }
            Text(
                tr("Nudge sends the reminder to them once more, now."),
                color = Pastel.mut,
                fontSize = 12.sp,
            )
        }
        // sent stays true until the sheet closes, so the confirmation stays visible for the rest
        // of that sheet's life.
        if (sent) Text(tr("Sent again just now."), color = Pastel.limeDeep, fontSize = 13.sp)
    }
}

/**
 * True when a message was not delivered, when its outcome is "Not confirmed", or when an outgoing
 * message was sent, delivered or read without a reply. For example, an outgoing DELIVERED row with
 * no reply is true; a READ row sent to me is false.
 */
private fun needsAnswer(row: MessageRow): Boolean {
    if (row.status == MessageRow.Status.NOT_DELIVERED) return true
    if (row.outcome == "Not confirmed") return true
    if (!row.toMe && row.reply == null) return row.status in setOf(MessageRow.Status.SENT, MessageRow.Status.DELIVERED, MessageRow.Status.READ)
    return false
}

@Composable
fun MessageCard(
    row: MessageRow,
    photo: String?,
    instant: Instant?,
    nudgeable: Boolean,
    onNudge: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val zone = ZoneId.systemDefault()
    // Gives a leading space plus HH.mm, or an empty string for null, so callers append it directly
    // after the status word.
    fun stampTime(i: Instant?): String = i?.let { " " + it.atZone(zone).format(timeFmt) }.orEmpty()
    // Builds the status line under the bubble. For example, an outgoing delivered row at 14:05
    // with no reply reads "Delivered 14.05 · no reply".
    var status: String = when (row.status) {
        MessageRow.Status.READ -> tr("Read") + stampTime(row.readAt)
        MessageRow.Status.DELIVERED -> tr("Delivered") + stampTime(row.deliveredAt)
        // A sent row without sentAt falls back to the row's own time.
        MessageRow.Status.SENT -> tr("Sent") + stampTime(row.sentAt ?: row.at)
        MessageRow.Status.NOT_DELIVERED -> tr("Not delivered") + (row.reason?.let { " · $it" } ?: "")
        MessageRow.Status.QUEUED, MessageRow.Status.WAITING -> tr(row.outcome) + stampTime(row.fireAt)
    }
    // Only outgoing rows that reached a recipient can be flagged as unanswered; rows addressed to
    // me never get "no reply".
    if (row.reply == null && !row.toMe &&
        row.status in setOf(MessageRow.Status.SENT, MessageRow.Status.DELIVERED, MessageRow.Status.READ)
    ) status += " · " + tr("no reply")

    // The same needsAnswer test picks the yellow tint here.
    Column(                                       // messages that need an answer are tinted yellow
        modifier
            .fillMaxWidth()
            .glass(20, tint = if (needsAnswer(row)) GlassTint.YELLOW else GlassTint.BLUE)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar is keyed by recipient id, or by the row id when there is no recipient.
            Avatar(row.personName, row.recipientId ?: row.id, 24, picture = photo)
            Spacer(Modifier.width(8.dp))
            Text(row.personName, color = Pastel.ink, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, modifier = Modifier.weight(1f))
            Text(row.at.atZone(zone).format(timeFmt), color = Pastel.faint, fontSize = 11.sp,
                fontFamily = FontFamily.Monospace)
        }

        // The message bubble with its delivery status below the title.
        val bubble = RoundedCornerShape(16.dp, 16.dp, 16.dp, 5.dp)
        // The 64dp end padding keeps the message bubble to the left. The reply bubble mirrors this
        // with its 64dp minimum spacer on the right.
        Column(
            Modifier.padding(end = 64.dp).background(Color(0x8CFFFFFF), bubble)
                .border(1.dp, Color(0xCCFFFFFF), bubble).padding(horizontal = 10.dp, vertical = 6.dp),
        ) {
            // instant is the reminder's due time; when present, it is appended as weekday and time
            // after the title.
            Text(
                row.title + (instant?.let { " · " + it.atZone(zone).format(DateTimeFormatter.ofPattern("EEE HH.mm")) } ?: ""),
                color = Pastel.ink, fontSize = 12.sp,
            )
            Text(
                status, color = if (row.status == MessageRow.Status.NOT_DELIVERED) Pastel.yellowDeep else Pastel.faint,
                fontSize = 10.sp, fontFamily = FontFamily.Monospace,
            )
        }

        // reply / nudge row
        row.reply?.let { reply ->
            val rAt = row.replyAt
            Row(Modifier.fillMaxWidth()) {
                // The weighted spacer pushes the reply bubble right and never shrinks below 64dp.
                Spacer(Modifier.weight(1f).widthIn(min = 64.dp))
                val replyBubble = RoundedCornerShape(16.dp, 16.dp, 5.dp, 16.dp)
                Column(
                    Modifier.background(Pastel.lime.copy(alpha = 0.75f), replyBubble).padding(10.dp, 6.dp),
                ) {
                    Text(reply, color = Pastel.olive, fontSize = 12.sp)
                    if (rAt != null)
                        Text(rAt.atZone(zone).format(timeFmt), color = Pastel.olive.copy(alpha = 0.6f),
                            fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                }
            }
        } ?: if (nudgeable) {
            // The elvis branch runs only when reply is null, because the let block otherwise
            // returns Unit. A replied row therefore never shows the Nudge pill.
            Row(Modifier.fillMaxWidth()) {
                Spacer(Modifier.weight(1f))
                Text(
                    tr("Nudge"), color = Pastel.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(Color(0x66FFFFFF))
                        .border(1.dp, Color(0xCCFFFFFF), CircleShape)
                        .clickable(onClick = onNudge)
                        .padding(12.dp, 6.dp),
                )
            }
        } else Unit
    }
}

/** The status pills; each key is one that MessageRow.filtered knows, "all" keeps every row. */
enum class Filter(val key: String, val label: String) {
    /**
     * ALL is the default pill; messagesEmptyState compares against it to pick the filter message.
     */
    ALL("all", "All"),
    AWAITING("awaiting", "No reply yet"),
    REPLIED("replied", "Replied"),
    UNDELIVERED("undelivered", "Not delivered"),
}

/** A state holder over a value and its change callback, for the pieces that take MutableState. */
private fun <T> stateOf(current: T, onChange: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    // Writes only forward to onChange. Reads keep returning current until the caller recomposes
    // with a new value.
    override var value: T
        get() = current
        set(v) = onChange(v)
    override fun component1(): T = current
    override fun component2(): (T) -> Unit = onChange
}

@Composable
private fun ColumnScope.messagesHeader(
    phase: SyncPhase,
    onSync: () -> Unit,
    tab: String,
    onTab: (String) -> Unit,
    query: String,
    onQuery: (String) -> Unit,
    filter: Filter,
    onFilter: (Filter) -> Unit,
    searched: List<MessageRow>,
) {
    // Query and filter are rebuilt as MutableState each composition from the screen's values and
    // setters.
    MessagesScreenPinnedHeader(phase, onSync, tab, onTab, stateOf(query, onQuery), searched, stateOf(filter, onFilter))
}

@Composable
private fun messagesFilterBar(
    q: String,
    pickingDay: Boolean,
    day: LocalDate?,
    onPickingDay: (Boolean) -> Unit,
    onDay: (LocalDate?) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Without a day or a search the list holds the default window.
        Text(if (day == null && q.isEmpty()) tr("Last 3 days and everything queued") else "",
            color = Pastel.mut, fontSize = 12.sp, modifier = Modifier.weight(1f))
        // Each tap toggles the dialog; the button content reads the chosen day and can set it
        // through the wrapped state.
        TextButton({ onPickingDay(!pickingDay) }) { MessagesScreenDayButtonContent(stateOf(day, onDay)) }
    }
}

@Composable
private fun messagesEmptyState(q: String, tab: String, day: LocalDate?, filter: Filter) {
    // Checks run in order, so a chosen day wins. For example, day set plus an active pill gives
    // "No messages on that day."
    val text = when {
        day != null -> "No messages on that day."
        filter != Filter.ALL -> "Nothing matches this filter."
        q.isNotEmpty() -> "No messages"
        tab == "me" -> "Nothing sent to you in the last 3 days and nothing queued. Your own reminders and calendar messages show here."
        else -> "Nothing sent to others in the last 3 days and nothing queued. Pick a day or search to see older ones."
    }
    // Each text passes through tr, so every branch needs a matching translation key.
    Text(tr(text), color = Pastel.mut, fontSize = 13.sp, modifier = Modifier.padding(vertical = 20.dp))
}

@Composable
private fun messagesRowItem(
    snapshot: Snapshot,
    row: MessageRow,
    onNudge: (ReminderDTO, String) -> Unit,
    nudged: Set<String>,
    onNudged: (Set<String>) -> Unit,
    onSelect: (MessageRow) -> Unit,
) {
    // Without both the reminder and the person, the card cannot be nudged, and a tap only opens
    // the sheet.
    val dto = snapshot.reminders[row.reminderId]
    val person = row.recipientId?.let { snapshot.people[it] }
    // A row nudged once loses its button until the screen is left.
    MessageCard(
        row, person?.avatar, dto?.dueAt?.toInstant(),
        nudgeable = dto != null && person != null && row.id !in nudged &&
            MessageRow.canNudge(row, dto.status == "ACTIVE", person.isOwner),
        onNudge = { if (dto != null && person != null) { onNudge(dto, person.id); onNudged(nudged + row.id) } },
        modifier = Modifier.padding(vertical = 4.dp).clickable { onSelect(row) },
    )
}

@Composable
private fun trailingSpacer() {
    // Adds 22dp of space after the last card.
    Spacer(Modifier.height(22.dp))
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun pickDayButton(state: DatePickerState, onDay: (LocalDate?) -> Unit, onPickingDay: (Boolean) -> Unit) {
    // The wrapped states read as null and true; only their writes matter, and those go to the day
    // and picker-flag setters in MessagesScreen.
    MessagesScreenDatePickerButton(state, stateOf(null, onDay), stateOf(true, onPickingDay))
}

@Composable
private fun RowScope.clearDayLabel() {
    // Used as the dialog's dismiss label, where a click clears the chosen day and closes the
    // picker.
    Text(tr("Any day"))
}

@Composable
private fun RowScope.openLabel() {
    // Label for the sheet's Open button, which closes the sheet and hands the reminder to the
    // editor.
    Text(tr("Open reminder"))
}
