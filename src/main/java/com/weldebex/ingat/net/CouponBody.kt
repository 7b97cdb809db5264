/*
 * Serializable coupon data in which only kind and value are required.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * The other fields default to null, so input that omits them still decodes.
 */
@Serializable
data class CouponBody(
    val kind: String,
    val value: Int,
    val plan: String? = null,
    val maxRedemptions: Int? = null,
    val expiresAt: String? = null,
    val note: String? = null,
    val code: String? = null,
)
