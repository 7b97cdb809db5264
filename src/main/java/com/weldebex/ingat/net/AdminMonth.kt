/*
 * Carries a month label with three integer counts, serializable via kotlinx.serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized field names.
 */
@Serializable
data class AdminMonth(val month: String, val sent: Int, val failed: Int, val replies: Int)
