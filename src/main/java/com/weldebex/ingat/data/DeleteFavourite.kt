/*
 * Deletes a favourite through the API, then removes every local entry with that id.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import kotlinx.coroutines.flow.update

internal suspend fun Store.deleteFavourite(id: String, api: IngatApi) {
    api.deleteFavourite(id)
    _favourites.update { list -> list.filter { it.id != id } }
}
