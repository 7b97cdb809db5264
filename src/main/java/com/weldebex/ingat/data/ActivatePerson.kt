/*
 * Activates a person through the API, then upserts the returned record into the snapshot and saves
 * it.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import kotlinx.coroutines.flow.update

internal suspend fun Store.activatePerson(id: String, api: IngatApi) {
    val p = api.activatePerson(id)
    _state.update { it.copy(people = it.people + (p.id to p)) }
    save()
}
