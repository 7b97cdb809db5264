/*
 * Renders one month, formatted with monthFmt, and marks the chosen one.
 */
package com.weldebex.ingat.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import java.time.YearMonth

@Composable
internal fun MonthOption(m: YearMonth, month: MutableState<YearMonth>) {
    // YearMonth equality checks both year and month, so the same month of another year stays
    // normal weight.
    Text(m.format(monthFmt), fontWeight = if (m == month.value) FontWeight.SemiBold else FontWeight.Normal)
}
