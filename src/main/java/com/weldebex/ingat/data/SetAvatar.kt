/*
 * Patches one person's avatar on the server, then merges the returned person into the cached
 * people map and saves the store.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.PersonDTO
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class SetAvatar(
    private val store: Store,
    private val id: String,
    private val avatar: String?,
) {
    suspend operator fun invoke(api: IngatApi): PersonDTO {
        // A null avatar is sent as JSON null to clear it.
        val dto = api.patchPerson(id, buildJsonObject { put("avatar", avatar) })
        // Keyed by the id the server returns, so an existing entry is replaced and a missing one
        // is added.
        store._state.update { it.copy(people = it.people + (dto.id to dto)) }
        store.save()
        return dto
    }
}
