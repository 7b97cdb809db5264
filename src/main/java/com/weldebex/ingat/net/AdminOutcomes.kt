package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Counts of confirmed, missed, undelivered and waiting outcomes. */
@Serializable
data class AdminOutcomes(
    val confirmed: Int,
    val missed: Int,
    val undelivered: Int,
    val waiting: Int,
)
