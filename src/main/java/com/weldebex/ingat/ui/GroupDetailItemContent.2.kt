package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.GroupDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Item content of GroupDetailScreen: rename controls for the group and the group action button.
 */
internal class GroupDetailItemContent(
    private val group: GroupDTO,
    private val scope: CoroutineScope,
    private val store: Store,
    private val onBack: () -> Unit,
    private val renaming: MutableState<Boolean>,
    private val newName: MutableState<String>,
    private val problem: MutableState<String>,
) {
    /**
     * Reads and writes rename state held by the caller, so that state lives outside this item.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
                GlassCard {
                    if (renaming.value) {
                        GlassTextField(
                            newName.value,
                            { newName.value = it },
                            Modifier.fillMaxWidth(),
                            label = { Text("Group name") },
                            singleLine = true
                        )
                        Row {
                            TextButton(onClick = {
                                if (newName.value.isNotBlank()) {
                                    // The name is trimmed and the current members are passed as a
                                    // set, so duplicate ids collapse.
                                    save(group, scope, store, problem,
                                        newName.value.trim(), group.memberIds.toSet())
                                    // Rename mode closes once save returns, whatever its outcome.
                                    renaming.value = false
                                }
                            }) { Text("Save name") }
                            TextButton(onClick = { renaming.value = false }) { Text("Cancel") }
                        }
                    } else {
                        // Each rename starts from the group's current name, dropping any text left
                        // after Cancel.
                        TextButton(onClick = {
                            newName.value = group.name
                            renaming.value = true
                        }) { Text("Rename group") }
                    }
                    // Uses the group as passed in, so an unsaved name still in the field is not
                    // included.
                    TextButton(onClick = {
                        scope.launch { saveGroupTask(store, group, onBack, problem) }
                    }) { Text("Save group") }
                }
    }
}
