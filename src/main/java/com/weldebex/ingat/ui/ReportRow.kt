/*
 * Lays out three equal-width tiles for a month's reminder counts (sent, confirmed, no reply), each
 * paired with the same count from the previous report when one is held.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.MonthlyReportDTO

@Composable
internal fun ReportRow(r: MonthlyReportDTO, previous: MutableState<MonthlyReportDTO?>) {
    Row(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // When previous.value is null, every comparison value passed to Tile is null.
        Tile("Sent", r.reminders.sent, previous.value?.reminders?.sent, Pastel.limeDeep, Modifier.weight(1f))
        // The sub line passes confirmed and sent to percent, giving the confirmed share of sent.
        Tile("Confirmed", r.reminders.confirmed, previous.value?.reminders?.confirmed, Pastel.limeDeep, Modifier.weight(1f),
            sub = "${percent(r.reminders.confirmed, r.reminders.sent)} ${tr("of sent")}")
        // Marked as a warning; its sub line is set only when undelivered is above zero, otherwise
        // null is passed.
        Tile("No reply", r.reminders.missed, previous.value?.reminders?.missed, Pastel.yellowDeep, Modifier.weight(1f), warn = true,
            sub = if (r.reminders.undelivered > 0) "${r.reminders.undelivered} ${tr("not delivered")}" else null)
    }
}
