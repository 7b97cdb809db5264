package com.weldebex.ingat.ui

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.FavouriteDTO

/** Deletes the favourite; failures are dropped from UI flow. */
internal suspend fun deleteFavouriteCoroutine(store: Store, dto: FavouriteDTO) {
  // Only success is left to observe; any exception thrown here is swallowed.
  runCatching { store.deleteFavourite(dto.id) }
}
