/*
 * Builds the fixed top of the messages screen inside a column: the title with its sync control, a
 * search field, Others/Me tabs and a scrolling row of filter chips. It holds no state of its own;
 * the search text and the chosen filter live in MutableState objects owned by the caller, while
 * the tab arrives as a plain value and changes go back through onTab. Each chip shows how many
 * rows of the pool match its filter.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.MessageRow
import com.weldebex.ingat.logic.tr

/**
 * Messages Screen pinned header area: ScreenTitle + search box + Others/Me tabs + filter chips with counts.
 */
@Composable
fun ColumnScope.MessagesScreenPinnedHeader(
    phase: SyncPhase,
    onSync: () -> Unit,
    tab: String,
    onTab: (String) -> Unit,
    searchState: MutableState<String>,
    pool: List<MessageRow>,
    filterState: MutableState<Filter>,
) {
    // The title receives the sync phase and the sync callback, so sync status and its trigger sit
    // in this header.
    ScreenTitle("Messages", phase, onSync)

    // Each edit writes straight into searchState; the chip counts below do not use the search
    // text.
    GlassSearch(
        value = searchState.value,
        onValue = { searchState.value = it },
        placeholder = "Name or reminder",
        modifier = Modifier.padding(horizontal = 14.dp),
    )
    // Each pair is key then label; the key ("others" or "me") is what onTab receives and what tab
    // must equal for that tab to be highlighted.
    GlassTabs(
        options = listOf("others" to "Others", "me" to "Me"),
        selected = tab,
        onSelect = onTab,
        modifier = Modifier.padding(horizontal = 14.dp),
    )

    // ── filter chips ──
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // One chip per Filter entry, in declaration order; the horizontal scroll lets the row grow
        // wider than the screen.
        Filter.entries.forEach { f ->
            val active = filterState.value == f
            // Each count filters the whole pool, not the current selection, so every chip shows
            // its own total. It runs once per filter on every recomposition.
            val count = MessageRow.filtered(pool, f.key).size
            // A tap makes this chip the only active filter; tapping the active chip again keeps it
            // selected, because the click only assigns f.
            Row(
                modifier = Modifier
                    .background(if (active) Pastel.lime.copy(alpha = 0.8f) else Color(0x59FFFFFF), CircleShape)
                    .border(1.dp, Color(0xB3FFFFFF), CircleShape)
                    .clickable { filterState.value = f }
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label goes through tr for translation and turns olive when its chip is
                // active.
                Text(tr(f.label), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = if (active) Pastel.olive else Pastel.mut)
                Spacer(Modifier.width(4.dp))
                // The count is shown even when zero, in a fainter color than the label.
                Text("$count", fontSize = 12.sp, color = if (active) Pastel.olive.copy(alpha = 0.7f) else Pastel.faint)
            }
        }
    }
}
