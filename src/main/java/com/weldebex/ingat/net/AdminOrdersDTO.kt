package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** A list of admin orders with their count and total in IDR. */
@Serializable
data class AdminOrdersDTO(
    val orders: List<AdminOrderDTO> = emptyList(),
    val count: Int = 0,
    val totalIdr: Int = 0,
)
