package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.net.FavouriteDTO
import java.time.ZoneId

/**
 * Holds the arguments so loadFavourite can be passed on as a no-argument callback.
 */
internal class FavouriteAction(private val snapshot: Snapshot, private val dto: FavouriteDTO, private val zone: ZoneId, private val draft: MutableState<ReminderDraft>, private val choosingFavourite: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { loadFavourite(snapshot, dto, zone, draft, choosingFavourite) }
}
