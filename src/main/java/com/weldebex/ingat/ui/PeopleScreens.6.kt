/*
 * Builds the screen for creating or editing a group of people from a snapshot of the store. The
 * name, chosen member ids, search text, pick and saving flag live in remembered state holders, and
 * the holders themselves, not their values, go to the header, row, footer and save helpers so all
 * of them share one edit state.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.weldebex.ingat.data.Store
import kotlinx.coroutines.launch

@Composable
fun GroupEditorScreen(store: Store, groupID: String?, onDone: () -> Unit) {
    val snap = store.state.value
    // An unknown or null groupID leaves existing null, so the screen acts as a new-group editor.
    val existing = groupID?.let { snap.groups[it] }
    // remember has no key, so these start from existing only on first composition and later store
    // changes do not overwrite edits.
    val nameState = remember { mutableStateOf(existing?.name ?: "") }
    val membersState = remember { mutableStateOf(existing?.memberIds?.toSet() ?: emptySet<String>()) }
    val searchState = remember { mutableStateOf("") }
    val pickState = remember { mutableStateOf<String?>(null) }
    val savingState = remember { mutableStateOf(false) }
    var name by nameState
    var members by membersState
    var search by searchState
    var pick by pickState
    var saving by savingState
    val scope = rememberCoroutineScope()
    // Active, non-owner people matching the search text by name or alias, sorted by name
    val candidates = snap.people.values
        .filter { !it.isOwner && it.status != "STOPPED" }
        .filter {
            // A blank search keeps every active person, and matching ignores case, so "ann"
            // matches "Anna".
            search.isBlank() ||
                it.name.contains(search, true) ||
                it.aliases.any { a -> a.contains(search, true) }
        }
        .sortedBy { it.name.lowercase() }
    Column(Modifier.fillMaxSize()) {
        EditorBar(title = existing?.name ?: "New group", onDone = onDone)
        LazyColumn(Modifier.weight(1f)) {
            item { groupEditorHeader(nameState, pickState) }
            item { groupEditorMembersHeader(membersState, searchState) }
            // Keying rows by person id keeps each row tied to its person as the search filter adds
            // or drops rows.
            items(candidates, key = { it.id }) { person ->
                groupEditorPersonRow(person, membersState)
            }
            item { groupEditorFooter(existing, scope, store, onDone, pickState) }
        }
        SaveBar(
            saveLabel = if (existing == null) "Add group" else "Save changes",
            enabled = name.isNotBlank(),
            saving = saving,
            onSave = {
                scope.launch {
                    // The save runs in the composition's scope, so leaving the screen cancels it.
                    saveGroupEditor(store, existing, onDone, savingState, nameState, membersState, pickState)
                }
            }
        )
    }
}
