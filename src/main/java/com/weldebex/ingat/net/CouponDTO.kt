/*
 * Holds one coupon record for kotlinx.serialization, where any omitted optional field decodes as
 * null.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Decoding fails when a field without a default, such as redemptions or createdAt, is missing.
 */
@Serializable
data class CouponDTO(
    val id: String,
    val code: String,
    val kind: String,
    val value: Int,
    val plan: String? = null,
    val maxRedemptions: Int? = null,
    val redemptions: Int,
    val expiresAt: String? = null,
    val active: Boolean,
    val note: String? = null,
    val createdAt: String,
)
