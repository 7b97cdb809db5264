/*
 * Holds helpers for the people and group screens. One launches a group save on a coroutine, and
 * the rest write one value into a remembered Compose state holder or read the current snapshot.
 * The save uses the name and members passed at call time, and any failure arrives later through
 * the error state. Each setter replaces the whole held value, so composables that read that state
 * recompose.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.net.GroupBody
import com.weldebex.ingat.net.GroupDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Saves the group's name and members; a failed save is reported through the error state.
private fun groupDetailScreenSave(group: GroupDTO?, scope: CoroutineScope, store: Store, error: MutableState<String?>, name: String, memberIds: Set<String>) {
    // A null group means there is nothing to save, so no coroutine starts and the error state is
    // left as it was.
    if (group == null) return
    // launch returns at once, so the caller cannot tell when the save ends; only a failure becomes
    // visible, through the error state.
    scope.launch {
        try {
            // The member set becomes a list with no duplicates, in the set's own iteration order.
            store.saveGroup(group.id, GroupBody(name = name, memberIds = memberIds.toList()))
        } catch (e: SaveException) {
            // Only SaveException is caught here, and a null message sets the error to null.
            error.value = e.message
        }
    }
}

// Setters and getters for the screens' remembered state.

private fun setPeopleSearch(value: String, search: MutableState<String>) { search.value = value }
private fun setPeopleSelection(value: Set<String>, selected: MutableState<Set<String>>) { selected.value = value }
private fun setPersonDraft(value: PersonDraft, draft: MutableState<PersonDraft?>) { draft.value = value }
private fun setPersonTone(value: String, tone: MutableState<String>) { tone.value = value }
private fun setPersonMethod(value: String, method: MutableState<String>) { method.value = value }
private fun setMinuteText(value: String, text: MutableState<String>) { text.value = value }
private fun setGroupName(value: String, name: MutableState<String>) { name.value = value }
private fun setGroupMembers(value: Set<String>, members: MutableState<Set<String>>) { members.value = value }
private fun setGroupCustomInstruction(value: String, customInstruction: MutableState<String>) { customInstruction.value = value }
private fun setGroupInstructionDraft(value: String, instructionDraft: MutableState<String>) { instructionDraft.value = value }
private fun setContactRows(it: List<ContactRow>, rows: MutableState<List<ContactRow>>) { rows.value = it }
private fun setContactSelection(it: Set<String>, selected: MutableState<Set<String>>) { selected.value = it }
private fun setContactMessage(it: String, message: MutableState<String?>) { message.value = it }
private fun setContactResult(it: Pair<Int, List<String>>, result: MutableState<Pair<Int, List<String>>?>) { result.value = it }
/**
 * Reading snapshot.value inside composition subscribes the caller to later snapshot changes.
 */
private fun groupDetailSnapshot(snapshot: State<Snapshot>): Snapshot = snapshot.value
private fun setGroupDetailName(value: String, name: MutableState<String>) { name.value = value }
private fun setGroupDetailError(value: String?, error: MutableState<String?>) { error.value = value }
