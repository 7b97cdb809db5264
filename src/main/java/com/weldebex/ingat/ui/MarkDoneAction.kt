/*
 * Marks one recipient of a reminder as done through the store, as a suspendable callback that
 * takes no arguments.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.RecipientRef
import com.weldebex.ingat.net.ReminderDTO

internal class MarkDoneAction(private val store: Store, private val existing: ReminderDTO, private val ref: RecipientRef, private val refs: MutableState<List<RecipientRef>>, private val problem: MutableState<String?>) : suspend () -> Unit {
    override suspend fun invoke() {
        // runCatching catches any thrown exception, not just SaveException; on success, refs takes
        // the recipient list from the reminder the store returns.
        runCatching { store.markRecipientDone(existing.id, ref.recipientId) }
            .onSuccess { updated -> refs.value = updated.recipients }
            .onFailure { problem.value = it.message }
    }
}
