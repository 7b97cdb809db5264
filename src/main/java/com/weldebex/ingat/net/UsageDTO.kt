/*
 * Carries a plan's monthly allowance, usage and balance figures for kotlinx.serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Only planEndsAt may be absent from input, becoming null.
 */
@Serializable
data class UsageDTO(
    val plan: String,
    val includedPerMonth: Int,
    val usedThisMonth: Int,
    val balance: Int,
    val available: Int,
    val planEndsAt: String? = null,
    val planActive: Boolean,
)
