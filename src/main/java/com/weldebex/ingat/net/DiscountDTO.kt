/*
 * Serializable discount record; no field has a default, so decoding requires every one.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class DiscountDTO(
    val code: String,
    val kind: String,
    val value: Int,
    val summary: String,
)
