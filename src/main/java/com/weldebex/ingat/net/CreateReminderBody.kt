/*
 * Holds the fields of a reminder for kotlinx.serialization, with defaults for optional fields so
 * callers need only supply id, title, dueAt and timezone.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization skips properties equal to their defaults unless the Json instance sets
 * encodeDefaults.
 */
@Serializable
data class CreateReminderBody(
  val id: String,
  val title: String,
  val notes: String? = null,
  val dueAt: String,
  val timezone: String,
  val repeatRule: String? = null,
  val leadTimesMinutes: List<Int> = listOf(0),
  val source: String = "APP",
  val recipientIds: List<String> = emptyList(),
  val groupIds: List<String> = emptyList(),
  val calendarKind: String = "ICLOUD",
  val templateKey: String? = null,
  val variables: Map<String, String>? = null,
)
