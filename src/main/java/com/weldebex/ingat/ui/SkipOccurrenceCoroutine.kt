/*
 * Skips a reminder's occurrence through the store, passes the returned reminder to the caller and
 * notes its next due time, or shows a save failure.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.ReminderDTO

import java.time.Instant
import java.time.ZoneId

internal suspend fun skipOccurrenceCoroutine(
  store: Store,
  existing: ReminderDTO,
  zone: ZoneId,
  note: MutableState<String?>,
  problem: MutableState<String?>,
  onSkipped: (ReminderDTO) -> Unit,
) {
  try {
    val next = store.skipOccurrence(existing.id)
    onSkipped(next)
    // dueAt is read as an ISO-8601 instant, then shown in zone.
    note.value =
      "Skipped. Next: ${Instant.parse(next.dueAt).atZone(zone).format(dueFmt)}"
  } catch (ex: SaveException) {
    problem.value = ex.message
  }
}
