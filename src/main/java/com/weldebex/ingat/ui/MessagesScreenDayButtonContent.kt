/*
 * Shows a calendar icon and a label for the day filter inside a row, reading the chosen day from
 * dayState so the label updates when the picker stores a new date.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.tr
import java.time.LocalDate

/**
 * Content of the day button: CalendarMonth icon + day text label
 * (shortDayFmt of the chosen day, or "Any day" if none).
 */
@Composable
fun RowScope.MessagesScreenDayButtonContent(dayState: MutableState<LocalDate?>) {
    // A null content description leaves the icon out of accessibility services, since the text
    // beside it names the day.
    Icon(Icons.Default.CalendarMonth, null, Modifier.size(16.dp), Pastel.blueDeep)
    Spacer(Modifier.width(6.dp))
    // With no day chosen, the translated "Any day" is shown in normal weight; a chosen day is
    // formatted with shortDayFmt and drawn semibold, so the weight shows whether a day filter is
    // set.
    Text(dayState.value?.format(shortDayFmt) ?: tr("Any day"), fontSize = 12.sp,
        fontWeight = if (dayState.value == null) FontWeight.Normal else FontWeight.SemiBold,
        color = Pastel.ink)
}
