package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * Admin overview: generation metadata, the [AdminTotals] roll-up and the [AdminAccountDTO] entries.
 */
@Serializable
data class AdminOverviewDTO(
    val generatedAt: String,
    val month: String,
    val totals: AdminTotals,
    val accounts: List<AdminAccountDTO> = emptyList(),
)
