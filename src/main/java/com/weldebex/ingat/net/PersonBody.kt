/*
 * Holds a person's record as an immutable value that kotlinx.serialization encodes and decodes;
 * only name and waNumber must be present in decoded input.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from input, and the default serializer omits them from
 * output when they equal their default values.
 */
@Serializable
data class PersonBody(
  val id: String? = null,
  val name: String,
  val aliases: List<String> = emptyList(),
  val waNumber: String,
  val email: String? = null,
  val avatar: String? = null,
  val language: String = "ID",
  val leadTimesMinutes: List<Int> = listOf(0, 1440),
  val quietStartMinute: Int = 0,
  val quietEndMinute: Int = 0,
  val canCreate: Boolean = false,
  val escalateToOwner: Boolean = true,
  val requireOptIn: Boolean? = null,
)
