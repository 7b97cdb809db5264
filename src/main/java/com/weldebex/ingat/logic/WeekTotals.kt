package com.weldebex.ingat.logic

/** One week's worth of aggregated stats. */
data class WeekTotals(val index: Int, val sent: Int, val confirmed: Int, val missed: Int, val undelivered: Int) {
    /**
     * Clamped so inconsistent counts never yield negative waiting.
     */
    val waiting: Int get() = (sent - confirmed - missed - undelivered).coerceAtLeast(0)
}
