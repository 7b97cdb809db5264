package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val rowTimeFmt = DateTimeFormatter.ofPattern("HH.mm")

/** Who a reminder goes to, as the list shows it; with nobody else it goes to you. */
private fun who(r: ReminderDTO, people: Map<String, PersonDTO>): String =
    Grouping.whoLine(r, people).ifEmpty { tr("Just me") }

/** The hero of Today: the next reminder to go out, how soon, to whom. Tapping it opens it. */
@Composable
fun NextUpCard(r: ReminderDTO, at: Instant, people: Map<String, PersonDTO>, onClick: () -> Unit) {
    val minutes = Duration.between(Instant.now(), at).toMinutes().coerceAtLeast(0)
    val soon = if (minutes < 60) "$minutes MIN" else "${minutes / 60} H ${minutes % 60} MIN"
    Column(
        Modifier.fillMaxWidth().glass(22, GlassTint.YELLOW).clickable(onClick = onClick).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("${tr("NEXT UP \u00b7 IN")} $soon", color = Pastel.limeDeep, fontSize = 12.sp,
            letterSpacing = 1.2.sp, fontWeight = FontWeight.SemiBold)
        Text(r.title, color = Pastel.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text("${at.atZone(ZoneId.systemDefault()).format(rowTimeFmt)} \u00b7 ${who(r, people)}",
            color = Pastel.mut, fontSize = 13.sp)
    }
}

/**
 * One reminder in a list: its time ([at], else the date the list shows for it), title, who line
 * and [leadLabel] for an early send; [showDue] adds the due time when it differs from [at].
 * Tapping opens it, the circle marks it done.
 */
@Composable
fun ReminderRow(
    r: ReminderDTO,
    people: Map<String, PersonDTO>,
    now: Instant,
    onDone: (ReminderDTO) -> Unit,
    onOpen: (ReminderDTO) -> Unit,
    at: Instant? = null,
    leadLabel: String? = null,
    showDue: Boolean = false,
) {
    val zone = ZoneId.systemDefault()
    val due = r.dueAt.toInstant()
    val time = at ?: Grouping.listDate(due, r.deliveries, now)
    val dueNote = if (showDue && time != due) "${tr("due")} ${Grouping.nextLabel(due, now, zone)}" else null
    val line = listOfNotNull(who(r, people), leadLabel, dueNote).joinToString(" \u00b7 ") +
        if (r.repeatRule != null) tr(" \u00b7 repeats") else ""
    Row(
        Modifier.fillMaxWidth().clickable { onOpen(r) }.padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(time.atZone(zone).format(rowTimeFmt), color = Pastel.ink, fontSize = 14.sp,
            fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(r.title, color = Pastel.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(line, color = Pastel.mut, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton({ onDone(r) }) { Icon(Icons.Outlined.Circle, tr("Mark done"), tint = Pastel.limeDeep) }
    }
}
