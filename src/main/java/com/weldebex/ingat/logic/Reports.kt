package com.weldebex.ingat.logic

import com.weldebex.ingat.net.ReportDay

object Reports {
    fun weeks(days: List<ReportDay>): List<WeekTotals> {
        val buckets = Array(5) { IntArray(4) }
        for (day in days) {
            // Day of month from the date's last two characters; unparsable dates count as day 1.
            val w = minOf(((day.date.takeLast(2).toIntOrNull() ?: 1) - 1) / 7, 4)
            buckets[w][0] += day.sent; buckets[w][1] += day.confirmed; buckets[w][2] += day.missed; buckets[w][3] += day.undelivered
        }
        val span = days.mapNotNull { it.date.takeLast(2).toIntOrNull() }.maxOrNull() ?: 31
        // A fifth week appears only if some date is past day 28. An empty list defaults to 31,
        // giving five weeks.
        return (0 until if (span <= 28) 4 else 5).map { val b = buckets[it]; WeekTotals(it + 1, b[0], b[1], b[2], b[3]) }
    }
}
