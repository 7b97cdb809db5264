/*
 * Shows a caption line for today's list: the current date in the given zone, then how many
 * reminders the queue holds.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.ReminderDTO
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
fun LazyItemScope.TodayCaption(zone: ZoneId, queue: List<ReminderDTO>) {
    // The date is read again on each recomposition and uses the full weekday, day number and full
    // month name; an empty queue shows a count of 0.
    Text(
        "${LocalDate.now(zone).format(DateTimeFormatter.ofPattern("EEEE d MMMM", appLocale()))} · ${queue.size} ${tr("going out")}",
        color = Pastel.mut, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp),
    )
}
