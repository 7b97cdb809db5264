/*
 * Deletes a group through the API, then drops its key from the snapshot and saves.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import kotlinx.coroutines.flow.update

internal suspend fun Store.deleteGroup(id: String, api: IngatApi) {
    api.deleteGroup(id)
    _state.update { it.copy(groups = it.groups - id) }
    save()
}
