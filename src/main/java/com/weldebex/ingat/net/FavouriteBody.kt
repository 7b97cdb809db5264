/*
 * Holds a favourite's settings as a kotlinx-serializable data class, where only name and title
 * must be given and every other field has a default.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * During decoding, absent fields take these defaults, so leadTimesMinutes becomes [0] and
 * calendarKind becomes "ICLOUD".
 */
@Serializable
data class FavouriteBody(
    val id: String? = null,
    val name: String,
    val title: String,
    val notes: String? = null,
    val templateKey: String? = null,
    val variables: Map<String, String>? = null,
    val recipientIds: List<String> = emptyList(),
    val groupIds: List<String> = emptyList(),
    val leadTimesMinutes: List<Int> = listOf(0),
    val repeatRule: String? = null,
    val calendarKind: String = "ICLOUD",
    val timeOfDayMinute: Int? = null,
)
