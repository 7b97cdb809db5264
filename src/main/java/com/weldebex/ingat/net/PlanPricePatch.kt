package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Partial plan price update: every field is optional, and null fields
 * are left out of the encoded output unless defaults are encoded.
 */
@Serializable
data class PlanPricePatch(
    val label: String? = null,
    val includedPerMonth: Int? = null,
    val priceIdr: Int? = null,
    val blockSize: Int? = null,
    val blockPriceIdr: Int? = null)
