package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/** Card content of GroupEditorScreen: the search field for people to add to the group. */
internal class GroupEditorSearchCard(
    private val search: MutableState<String>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Every keystroke updates the caller's query. Nothing here filters people.
        GlassTextField(
            search.value, { search.value = it },
            Modifier.fillMaxWidth(), label = { Text("Add people") }, singleLine = true
        )
    }
}
