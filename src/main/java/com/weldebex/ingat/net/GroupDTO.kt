package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** A group and the ids of its members. */
@Serializable
data class GroupDTO(
    val id: String,
    val name: String,
    val memberIds: List<String> = emptyList(),
    val updatedAt: String,
    val deletedAt: String? = null,
)
