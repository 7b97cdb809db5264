package com.weldebex.ingat.data

import com.weldebex.ingat.net.CreateReminderBody
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A reminder edit waiting for the server: kind is create, update, close or delete. */
@Serializable
data class PendingOp(
    val kind: String,
    val id: String,
    val create: CreateReminderBody? = null,
    val update: JsonObject? = null,
)
