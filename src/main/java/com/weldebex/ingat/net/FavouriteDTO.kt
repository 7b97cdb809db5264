/*
 * Carries one saved favourite, with its recipients, groups, lead times, repeat rule and calendar
 * choice, as a kotlinx.serialization record.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; leadTimesMinutes then holds a single 0 and
 * calendarKind is "ICLOUD".
 */
@Serializable
data class FavouriteDTO(
    val id: String,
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
