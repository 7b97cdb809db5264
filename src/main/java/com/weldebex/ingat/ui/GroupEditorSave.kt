/*
 * Saves the editor's name and members through the store, raising busy while the call runs, then
 * calls onDone or records the failure message in problem.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.GroupBody
import com.weldebex.ingat.net.GroupDTO
import java.util.UUID

// A new group gets a fresh client id; an existing one is saved under its own id.
internal suspend fun saveGroupEditor(
    store: Store,
    existing: GroupDTO?,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    name: MutableState<String>,
    members: MutableState<Set<String>>,
    problem: MutableState<String?>
) {
    busy.value = true
    try {
        val id = existing?.id
        // The name is sent trimmed, so "  Team " becomes "Team", and the member set is sent as a
        // list.
        val body = GroupBody(
            if (existing == null) UUID.randomUUID().toString() else null,
            name.value.trim(),
            members.value.toList()
        )
        store.saveGroup(id, body)
        onDone()
    } catch (e: SaveException) {
        problem.value = e.message
    }
    // Reached after success and after a caught SaveException, so busy is cleared in both cases.
    busy.value = false
}
