/*
 * Wraps one string in a kotlinx-serializable class with a single text property.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable data class TextBody(val text: String)
