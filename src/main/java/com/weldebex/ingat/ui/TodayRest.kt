/*
 * Renders the remaining reminders of today's list as ReminderRows inside one glass column, with
 * dividers placed only between rows.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.net.ReminderDTO
import java.time.Instant

@Composable
fun LazyItemScope.TodayRest(
    rest: List<ReminderDTO>,
    snapshot: Snapshot,
    now: Instant?,
    onDone: (ReminderDTO) -> Unit,
    onOpen: (ReminderDTO) -> Unit,
) {
    Column(Modifier.fillMaxWidth().glass(22)) {
        // The !! on now throws only once rest has an item; an empty rest draws an empty column.
        rest.forEachIndexed { i, row ->
            ReminderRow(row, snapshot.people, now!!, onDone, onOpen)
            // Skipping the last index means three rows get two dividers.
            if (i < rest.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
        }
    }
}
