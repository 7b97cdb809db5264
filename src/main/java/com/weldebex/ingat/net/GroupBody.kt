/*
 * Group payload for kotlinx.serialization; id may be null and memberIds defaults to an empty list.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class GroupBody(
    val id: String? = null,
    val name: String,
    val memberIds: List<String> = emptyList(),
)
