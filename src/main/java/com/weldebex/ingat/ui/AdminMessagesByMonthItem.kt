/*
 * Draws a stacked bar chart of an account's sent and failed messages per month, with a row of
 * month labels under it and a total of free replies. The month list from the detail DTO drives all
 * three parts, so the chart has one bar and one label per entry in the same order. Bar heights are
 * scaled against the largest monthly sent-plus-failed total.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.net.AdminAccountDetailDTO

internal class AdminMessagesByMonthItem(
    private val detail: AdminAccountDetailDTO,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        GlassCard(title = "Messages by month") {
            // Months must be non-empty here, since maxOf has no value for an empty list. The floor
            // of 1 keeps the later division defined when every month totals zero.
            val maxTotal = detail.months.maxOf { it.sent + it.failed }.coerceAtLeast(1)
            // Keyed on detail and maxTotal, so the draw lambda is rebuilt only when the data or
            // scale changes.
            val chart: DrawScope.() -> Unit = remember(detail, maxTotal) {
                {
                    val gap = 8.dp.toPx()
                    // Bars fill the width after the gaps between them. For example, 300px wide
                    // with 6 months and an 8.dp gap of 16px gives (300 - 80) / 6 ≈ 36.7px per bar.
                    val barW = (size.width - gap * (detail.months.size - 1)) / detail.months.size
                    val h = size.height

                    // Stacks segments upward from the bottom of the current bar.
                    var y = h
                    fun drawSegAccum(leftX: Float, v: Int, color: Color) {
                        if (v <= 0) return
                        // Height is proportional to maxTotal. For example, v = 30, maxTotal = 60
                        // and h = 240 give a 120px segment drawn above the previous one.
                        val bh = (v.toFloat() * h / maxTotal)
                        y -= bh
                        drawRoundRect(
                            color = color,
                            topLeft = Offset(leftX, y),
                            size = Size(barW, bh),
                            cornerRadius = CornerRadius(4.dp.toPx()),
                        )
                    }

                    detail.months.forEachIndexed { i, mo ->
                        y = h
                        val x = i * (barW + gap)
                        drawSegAccum(x, mo.sent, Pastel.lime)
                        drawSegAccum(x, mo.failed, Pastel.purple)
                    }
                }
            }

            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                onDraw = chart,
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Each label takes the last two characters of the month string and an equal share
                // of the row.
                detail.months.forEach { month ->
                    Text(
                        text = month.month.takeLast(2),
                        modifier = Modifier.weight(1f),
                        fontSize = 11.sp,
                        color = Pastel.mut,
                    )
                }
            }
            // Replies are summed over all months and only shown as text, not drawn in the chart.
            val totalReplies = detail.months.sumOf { it.replies }
            Text(
                "$totalReplies free replies",
                fontSize = 12.sp,
                color = Pastel.mut,
            )
        }
    }
}
