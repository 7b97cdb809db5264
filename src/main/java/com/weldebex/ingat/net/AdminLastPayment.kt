/*
 * Serializable payment record whose paymentType decodes as null when absent from the input.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class AdminLastPayment(
    val at: String,
    val amountIdr: Int,
    val summary: String,
    val paymentType: String? = null,
)
