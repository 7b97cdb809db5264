/*
 * Renders a card with a single-line text field bound to the caller-owned name state, followed by
 * the current problem state's message, so edits flow straight back to whoever holds both states.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Item content of GroupEditorScreen: the group name field and the current problem message. */
internal class GroupEditorNameItem(
    private val name: MutableState<String>,
    private val problem: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        GlassCard(title = "Group") {
            // Each keystroke writes into name, so the field shows whatever value the caller's
            // state now holds.
            GlassTextField(
                name.value, { name.value = it },
                Modifier.fillMaxWidth(), label = { Text("Group name") },
                placeholder = { Text("e.g. Family") }, singleLine = true
            )
            // Problem receives the value read here, including null.
            Problem(problem.value)
        }
    }
}
