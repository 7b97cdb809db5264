/*
 * Renders the month held in the shared state, formatted with monthFmt, beside a drop-down arrow;
 * its RowScope receiver places both inside a Row.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import java.time.YearMonth

@Composable
internal fun RowScope.MonthButtonLabel(month: MutableState<YearMonth>) {
    // Reading month.value here recomposes the label whenever the state changes.
    Text(month.value.format(monthFmt), color = Pastel.ink, fontWeight = FontWeight.SemiBold)
    Icon(Icons.Default.ArrowDropDown, "Choose month", tint = Pastel.ink)
}
