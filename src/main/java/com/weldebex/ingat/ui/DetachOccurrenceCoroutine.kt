/*
 * Detaches a reminder's occurrence through the store, then opens the returned reminder or shows
 * the save failure's message.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.ReminderDTO

internal suspend fun detachOccurrenceCoroutine(
  store: Store,
  existing: ReminderDTO,
  onOpen: (String) -> Unit,
  problem: MutableState<String?>,
) {
  try {
    val next = store.detachOccurrence(existing.id)
    // Opens the returned reminder's id, not existing.id.
    onOpen(next.id)
  } catch (ex: SaveException) {
    problem.value = ex.message
  }
}
