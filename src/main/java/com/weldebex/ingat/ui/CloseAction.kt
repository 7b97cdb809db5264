/*
 * Closes an existing reminder through the store, as a suspendable callback that takes no
 * arguments.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.ReminderDTO

internal class CloseAction(private val store: Store, private val existing: ReminderDTO, private val onDone: () -> Unit, private val problem: MutableState<String?>) : suspend () -> Unit {
    override suspend fun invoke() {
        // onDone runs only if close returns normally; a SaveException puts its message in problem
        // instead.
        try { store.close(existing.id); onDone() } catch (e: SaveException) { problem.value = e.message }
    }
}
