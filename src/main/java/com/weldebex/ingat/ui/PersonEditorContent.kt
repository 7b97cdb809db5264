/*
 * Renders the editable fields of a person form inside the caller's column. Each edit writes back
 * to the shared draft state by replacing it with a copy that has one field changed. A new person
 * also gets an ask-first switch. An existing non-owner person gets a status row and, while
 * pending, accept and decline buttons. Those buttons run their actions through
 * runPersonEditorAction with the caller's busy and problem states, and the note state is passed to
 * the actions and shown below them.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO

import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.PersonEditorContent(
    existing: PersonDTO?,
    draft: MutableState<PersonDraft>,
    scope: CoroutineScope,
    store: Store,
    note: MutableState<String?>,
    busy: MutableState<Boolean>,
    problem: MutableState<String?>,
) {
    // Each field assigns a fresh copy to draft.value rather than changing the draft in place, so
    // every edit is a new value that Compose can observe and recompose on.
    GlassTextField(
        draft.value.name,
        { draft.value = draft.value.copy(name = it) },
        Modifier.fillMaxWidth(),
        label = { Text(tr("Name")) },
        singleLine = true,
    )
    // The number field is disabled when the draft is marked as the owner, and it asks the keyboard
    // for a phone pad.
    GlassTextField(
        draft.value.waNumber,
        { draft.value = draft.value.copy(waNumber = it) },
        Modifier.fillMaxWidth(),
        label = { Text(tr("WhatsApp number")) },
        placeholder = { Text("62…") },
        singleLine = true,
        enabled = !draft.value.isOwner,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
    )
    // Each chip click sets the language outright, so the pair acts as a single choice; a draft
    // language other than "ID" or "EN" leaves both chips unselected.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Language"), Modifier.weight(1f), color = Pastel.ink)
        FilterChip(
            selected = draft.value.language == "ID",
            onClick = { draft.value = draft.value.copy(language = "ID") },
            label = { Text("ID") },
        )
        Spacer(Modifier.width(6.dp))
        FilterChip(
            selected = draft.value.language == "EN",
            onClick = { draft.value = draft.value.copy(language = "EN") },
            label = { Text("EN") },
        )
    }
    // Ask-first toggle, only shown for a new person.
    if (existing == null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Ask them on WhatsApp first"), Modifier.weight(1f), color = Pastel.ink)
            Switch(
                checked = draft.value.askFirst,
                onCheckedChange = { draft.value = draft.value.copy(askFirst = it) },
            )
        }
    }

    // Status row, plus pending actions, for an existing non-owner person.
    existing?.takeIf { !it.isOwner }?.let { p ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Status"), Modifier.weight(1f), color = Pastel.ink)
            // The chip's label and tone both come from the stored person p, not from the draft.
            StatusChip(statusLabel(p), statusTone(p))
        }
        // The buttons appear only when the status string equals "PENDING" exactly.
        if (p.status == "PENDING") {
            Row(verticalAlignment = Alignment.Top) {
                // Both buttons are disabled whenever busy is true.
                TextButton(
                    onClick = { runPersonEditorAction(scope, busy, problem) {
                        acceptPendingAction(store, p, note)
                    } },
                    enabled = !busy.value,
                ) { Text(tr("Accept")) }
                TextButton(
                    onClick = { runPersonEditorAction(scope, busy, problem) {
                        declinePendingAction(store, p, note)
                    } },
                    enabled = !busy.value,
                ) { Text(tr("Decline")) }
            }
        }
        // Shown only for an existing non-owner person, and only when the note is non-null.
        note.value?.let { Text(it, color = Pastel.limeDeep, fontSize = 13.sp) }
    }
}
