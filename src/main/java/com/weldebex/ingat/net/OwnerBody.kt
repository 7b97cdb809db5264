/*
 * Serializable body with name and waNumber; language may be omitted and then stays null.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class OwnerBody(val name: String, val waNumber: String, val language: String? = null)
