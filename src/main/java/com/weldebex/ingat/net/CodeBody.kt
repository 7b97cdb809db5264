/*
 * Holds one required code string as a kotlinx.serialization body.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class CodeBody(
    val code: String,
)
