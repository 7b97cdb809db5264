/*
 * Orders favourites by name ignoring letter case, so alice sorts before Bob.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.FavouriteDTO

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class FavouriteNameComparator : Comparator<FavouriteDTO> {
    /**
     * Names equal apart from case compare as 0.
     */
    override fun compare(a: FavouriteDTO, b: FavouriteDTO) =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
