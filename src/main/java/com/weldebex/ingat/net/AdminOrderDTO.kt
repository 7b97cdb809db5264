package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * An order as listed for admins, with the account it belongs to.
 */
@Serializable
data class AdminOrderDTO(
    val id: String,
    val kind: String,
    val plan: String,
    val planLabel: String,
    val blocks: Int = 0,
    val reminders: Int = 0,
    val listPriceIdr: Int,
    val discountIdr: Int = 0,
    val amountIdr: Int,
    val status: String,
    val paymentType: String? = null,
    val paidAt: String? = null,
    val createdAt: String,
    val summary: String,
    val accountId: String,
    val accountName: String,
    val ownerName: String? = null,
) {
    /** The owner's name when known, otherwise the account name. */
    val shownName: String
        get() = ownerName ?: accountName
}
