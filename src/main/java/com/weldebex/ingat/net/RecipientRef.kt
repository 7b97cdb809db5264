/*
 * Serializable recipient record whose group and confirmation fields are optional, defaulting to
 * null when absent.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class RecipientRef(
    val recipientId: String,
    val viaGroup: String? = null,
    val confirmedAt: String? = null,
    val confirmedVia: String? = null,
)
