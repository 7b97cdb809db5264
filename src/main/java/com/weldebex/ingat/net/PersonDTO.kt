package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

// Person record as exchanged over the wire. Fields missing from the payload
// fall back to the defaults below.
@Serializable
data class PersonDTO(
    val id: String,
    val name: String,
    val aliases: List<String> = emptyList(),
    val waNumber: String,
    val email: String? = null,
    val avatar: String? = null,
    val language: String,
    val leadTimesMinutes: List<Int> = emptyList(),
    val quietStartMinute: Int = 0,
    val quietEndMinute: Int = 0,
    val canCreate: Boolean = false,
    val escalateToOwner: Boolean = false,
    val isOwner: Boolean = false,
    val status: String,
    val updatedAt: String,
    val deletedAt: String? = null,
)
