/*
 * Shows a zoned date-time as one row text, formatted by dayFmt and drawn in Pastel.ink.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.time.ZonedDateTime

@Composable
internal fun RowScope.ReminderEditorDayLabel(local: ZonedDateTime) {
    Text(local.format(dayFmt), color = Pastel.ink)
}
