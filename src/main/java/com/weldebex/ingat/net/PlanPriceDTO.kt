/*
 * Holds one plan's pricing as a kotlinx-serializable record, with all six fields required when
 * decoding.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class PlanPriceDTO(
    val plan: String,
    val label: String,
    val includedPerMonth: Int,
    val priceIdr: Int,
    val blockSize: Int,
    val blockPriceIdr: Int)
