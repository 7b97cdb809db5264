/*
 * Serializable message status counts; a missing byTemplate field decodes as an empty map.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class ReportMessages(
    val sent: Int,
    val delivered: Int,
    val read: Int,
    val failed: Int,
    val byTemplate: Map<String, Int> = emptyMap(),
)
