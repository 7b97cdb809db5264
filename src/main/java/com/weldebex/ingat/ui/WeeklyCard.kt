/*
 * Draws the weekly chart for a report directly inside an enclosing Column, without a card.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.weldebex.ingat.net.MonthlyReportDTO

@Composable
private fun ColumnScope.WeeklyCard(r: MonthlyReportDTO) { WeeklyChart(r) }
