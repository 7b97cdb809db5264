/*
 * Deletes a reminder through the store and reports the outcome to the caller's UI.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.ReminderDTO

internal suspend fun deleteReminderCoroutine(
  store: Store,
  existing: ReminderDTO,
  onDone: () -> Unit,
  problem: MutableState<String?>,
) {
  try {
    store.deleteReminder(existing.id)
    // Reached only when the deletion did not throw.
    onDone()
  } catch (ex: SaveException) {
    problem.value = ex.message
  }
}
