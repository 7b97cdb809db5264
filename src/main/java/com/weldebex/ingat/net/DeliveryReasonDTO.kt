package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Satu alasan gagal (dikelompokkan). */
@Serializable
data class DeliveryReasonDTO(
    val reason: String,
    val count: Int,
    val accounts: Int,
    val lastAt: String,
    /** Salah satu isi pesan yang gagal. */
    val example: String = "",
)
