/*
 * Shows a Delete button as a lazy list item, but only when an existing group is being edited. A
 * click launches a coroutine in the given scope that asks the store to delete the group by its id.
 * On success onDone runs. A SaveException's message is written into the shared problem state
 * instead.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.GroupDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GroupEditorDeleteItem(
    private val existing: GroupDTO?,
    private val scope: CoroutineScope,
    private val store: Store,
    private val onDone: () -> Unit,
    private val problem: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {

    private fun launchDelete(
        scope: CoroutineScope,
        store: Store,
        existing: GroupDTO,
        onDone: () -> Unit,
        problem: MutableState<String?>
    ) {
        // The click handler returns at once while the delete runs in the scope's coroutine, and
        // onDone is skipped if deleteGroup throws.
        scope.launch {
            try {
                store.deleteGroup(existing.id)
                onDone()
            } catch (e: SaveException) {
                // Only SaveException is caught here, and any other exception type propagates out
                // of the launched coroutine.
                problem.value = e.message
            }
        }
    }

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        if (existing != null) {
            // Only offered when editing a group that already exists
            val onClick = remember(scope, store, existing, onDone) {
                { launchDelete(scope, store, existing, onDone, problem) }
            }
            TextButton(
                onClick,
                modifier = Modifier.padding(16.dp)
            ) { Text("Delete") }
        }
    }
}
