/*
 * Bundles string-keyed reminders, people and groups with an optional account, templates and
 * pending operations into one kotlinx-serializable value.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.AccountDTO
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.TemplateDTO
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so input that lacks any of these keys still decodes.
 */
@Serializable
data class Snapshot(
    val reminders: Map<String, ReminderDTO> = emptyMap(),
    val people: Map<String, PersonDTO> = emptyMap(),
    val groups: Map<String, GroupDTO> = emptyMap(),
    val account: AccountDTO? = null,
    val templates: List<TemplateDTO> = emptyList(),
    val pending: List<PendingOp> = emptyList(),
)
