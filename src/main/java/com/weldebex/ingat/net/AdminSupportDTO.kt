package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/**
 * One support message as the admin sees it, flattened with
 * the sender's account context (account id, name and plan).
 */
@Serializable
data class AdminSupportDTO(
    val id: String,
    val text: String,
    val status: String,
    val reply: String? = null,
    val repliedAt: String? = null,
    val createdAt: String,
    val accountId: String,
    val accountName: String,
    val plan: String,
    val fromName: String? = null,
    val fromNumber: String? = null,
    val replySentOnWhatsApp: Boolean = false,
)
