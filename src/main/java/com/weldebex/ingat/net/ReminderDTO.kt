/*
 * Holds one reminder as a kotlinx.serialization data class, with its text, timing, repeat and
 * template fields plus its recipients and deliveries; times stay unparsed strings.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Input that leaves out a defaulted field gets its default, so a missing leadTimesMinutes becomes
 * one zero-minute lead time.
 */
@Serializable
data class ReminderDTO(
    val id: String,
    val title: String,
    val notes: String? = null,
    val dueAt: String,
    val timezone: String,
    val repeatRule: String? = null,
    val source: String,
    val status: String,
    val calendarKind: String,
    val templateKey: String? = null,
    val variables: Map<String, String>? = null,
    val leadTimesMinutes: List<Int> = listOf(0),
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String? = null,
    val recipients: List<RecipientRef> = emptyList(),
    val deliveries: List<DeliveryDTO> = emptyList(),
)
