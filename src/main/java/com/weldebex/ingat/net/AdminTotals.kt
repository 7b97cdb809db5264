package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Admin totals; the last three fields are optional. */
@Serializable
data class AdminTotals(
    val accounts: Int,
    val activeThisMonth: Int,
    val messagesThisMonth: Int,
    val messagesAllTime: Int,
    val failedThisMonth: Int,
    val openQuestions: Int = 0,
    val siteVisitors: Int? = null,
    val siteViewsToday: Int? = null,
)
