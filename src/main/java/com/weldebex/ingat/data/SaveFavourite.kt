/*
 * Creates a favourite on the server and merges it into the favourites list, kept sorted by name
 * ignoring case.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.FavouriteBody
import com.weldebex.ingat.net.FavouriteDTO
import com.weldebex.ingat.net.IngatApi

import kotlinx.coroutines.flow.update

internal suspend fun Store.saveFavourite(api: IngatApi, body: FavouriteBody): FavouriteDTO {
    val fav = api.createFavourite(body)
    _favourites.update { old ->
        (old.filter { it.id != fav.id } + fav).sortedWith(FavouriteNameComparator())
    }
    return fav
}
