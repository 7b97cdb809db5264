/*
 * Deletes a person through the API, then removes them locally and saves the snapshot.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import kotlinx.coroutines.flow.update

internal suspend fun Store.deletePerson(id: String, api: IngatApi) {
    api.deletePerson(id)
    // Every group also loses the id from its members.
    _state.update { s ->
        s.copy(
            people = s.people - id,
            groups = s.groups.mapValues { (_, g) ->
                g.copy(memberIds = g.memberIds - id)
            }
        )
    }
    save()
}
