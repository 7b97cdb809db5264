package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.net.FavouriteDTO
import java.time.ZoneId

/**
 * Holds the arguments so favouriteLambda can be passed on as a no-argument callback.
 */
internal class FavouriteAction(private val snapshot: Snapshot, private val dto: FavouriteDTO, private val zone: ZoneId, private val state: MutableState<*>, private val state1: MutableState<*>) : () -> Unit {
    override fun invoke() { favouriteLambda(snapshot, dto, zone, state, state1) }
}
