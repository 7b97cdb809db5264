/*
 * Draws a group of upcoming reminder entries as one lazy-list item: a full-width glass-tinted
 * column with one ReminderRow per entry. Each row gets the entry's reminder, the snapshot's
 * people, the current instant, both callbacks, the entry's time and a lead-time label only when
 * the entry has lead minutes. The instant must be set before composing.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.net.ReminderDTO
import java.time.Instant

internal class UpcomingEntriesItem(
    private val tint: GlassTint,
    private val items: List<UpcomingEntry>,
    private val snapshot: Snapshot,
    private val now: Instant?,
    private val onDone: (ReminderDTO) -> Unit,
    private val onOpen: (ReminderDTO) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Column(Modifier.fillMaxWidth().glass(22, tint)) {
            items.forEachIndexed { index, entry ->
                ReminderRow(
                    entry.reminder,
                    snapshot.people,
                    now!!,
                    onDone,
                    onOpen,
                    entry.at,
                    entry.leadTimeMinutes?.let { PersonDraft.leadTimeLabel(it) },
                    true
                )
                // Dividers go only between rows, so n entries get n minus one dividers; for
                // example, three entries give two.
                if (index < items.lastIndex) {
                    HorizontalDivider(color = Pastel.glassEdge)
                }
            }
        }
    }

}
