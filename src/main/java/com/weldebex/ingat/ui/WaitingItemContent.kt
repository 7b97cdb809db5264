/*
 * Renders the waiting entries as one tinted card inside a lazy list item, with one tappable row
 * per entry showing avatar, name and a status line. Entries not on their way also get a Nudge pill
 * and a sent time computed from the injected now and zone. The caller owns all state and
 * navigation: row taps go to onOpen with the reminder, and Nudge taps go to onNudge with the
 * reminder and the person's id.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.ReminderDTO
import java.time.Instant
import java.time.ZoneId

/**
 * Card of reminders waiting on someone: either on its way (blue dot) or sent
 * (yellow dot, with when it was sent and a Nudge button). Tapping a row opens
 * the reminder.
 */
class WaitingItemContent(
    private val waiting: List<TodayScreenWaiting>,
    private val onOpen: (ReminderDTO) -> Unit,
    private val onNudge: (ReminderDTO, String) -> Unit,
    private val now: Instant?,
    private val zone: ZoneId?,
) {
/**
 * Declared on LazyItemScope, so it is called from inside a lazy list item, and the whole list
 * becomes that single item; an empty list still draws an empty tinted card.
 */
@Composable
                fun LazyItemScope.Content() {
                    Column(
                        Modifier.fillMaxWidth()
                            .glass(22, GlassTint.YELLOW),
                    ) {
                        waiting.forEachIndexed { i, entry ->
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable { onOpen(entry.reminder) }
                                    .padding(horizontal = 12.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Avatar(
                                    name = entry.person.name,
                                    seed = entry.person.id,
                                    size = 30,
                                    picture = entry.person.avatar,
                                )
                                Spacer(Modifier.width(10.dp))
                                // Weight 1 gives this column whatever width the avatar, the gap
                                // and any Nudge pill leave over, so long names and titles end in
                                // an ellipsis instead of pushing the pill off the row.
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        entry.person.name,
                                        color = Pastel.ink,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The same onItsWay flag picks this dot colour, the status
                                        // text and whether the Nudge pill appears.
                                        StatusDot(if (entry.onItsWay) Pastel.blueDeep else Pastel.yellowDeep)
                                        Spacer(Modifier.width(6.dp))
                                        // now and zone are read only in the sent branch, so they
                                        // matter only when some entry is not on its way. The text
                                        // is the title, a middle dot, then either the translated
                                        // on-its-way label or the translated sent word plus the
                                        // label Grouping.nextLabel builds from lastSentAt.
                                        Text(
                                            "${entry.reminder.title} · ${
                                                if (entry.onItsWay) tr("On its way")
                                                else "${tr("sent")} ${Grouping.nextLabel(entry.lastSentAt, now!!, zone!!)}"
                                            }",
                                            color = Pastel.mut,
                                            fontSize = 12.sp,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis,
                                        )
                                    }
                                }
                                if (!entry.onItsWay) {
                                    Spacer(Modifier.width(8.dp))
                                    // Clip comes before background and border so the fill is cut
                                    // to the circle. Padding comes after clickable so the padded
                                    // area is part of the tap target. A tap on this pill is
                                    // handled by its own clickable, which calls onNudge rather
                                    // than opening the reminder.
                                    Text(
                                        tr("Nudge"),
                                        modifier = Modifier
                                            .clip(CircleShape)
                                            .background(Color(0x66FFFFFF))
                                            .border(1.dp, Color(0xCCFFFFFF), CircleShape)
                                            .clickable(role = Role.Button) { onNudge(entry.reminder, entry.person.id) }
                                            .padding(horizontal = 12.dp, vertical = 6.dp),
                                        color = Pastel.ink,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                            // Dividers go only between rows. With three entries, indexes 0 and 1
                            // draw one each and index 2 draws none, so the card has no trailing
                            // line.
                            if (i < waiting.lastIndex) {
                                HorizontalDivider(color = Pastel.glassEdge)
                            }
                        }
                    }
                }

}
