/*
 * Wraps the weekly chart for one monthly report in a titled glass card.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.Composable
import com.weldebex.ingat.net.MonthlyReportDTO

@Composable
internal fun WeekByWeekCard(r: MonthlyReportDTO) {
    GlassCard(title = "Week by week") { WeeklyChart(r) }
}
