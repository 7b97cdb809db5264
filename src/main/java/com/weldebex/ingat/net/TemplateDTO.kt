package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Template Ingat — DTO. */
@Serializable
data class TemplateDTO(
    val id: String,
    val key: String,
    val language: String,
    val title: String,
    val body: String,
    val fields: List<String> = emptyList(),
    val hasReplyButtons: Boolean = false,
    val status: String,
    val rejectedReason: String? = null,
    val isLibrary: Boolean = false
)
