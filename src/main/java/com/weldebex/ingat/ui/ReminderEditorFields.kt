/*
 * Lays out the editable fields of a reminder draft inside a column: a message row, the title, any
 * required template variables and the notes. Every edit replaces draft.value with a copy, so the
 * caller's MutableState holds the one current draft and recomposition redraws from it. The message
 * row only raises choosingMessage, and the caller decides what to show. The fill-in row toggles
 * showFields, which expands one text field per required variable.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.TemplateDTO

@Composable
internal fun ColumnScope.ReminderEditorFields(
    templateChoices: List<TemplateDTO>,
    existing: ReminderDTO?,
    draft: MutableState<ReminderDraft>,
    choosingMessage: MutableState<Boolean>,
    templateTitle: String?,
    showFields: MutableState<Boolean>,
) {
    // The message row appears when there are templates to choose from or the draft already uses
    // one, so a templated draft still shows its template even with an empty choice list.
    if (templateChoices.isNotEmpty() || draft.value.templateKey != null) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(enabled = existing == null) {
                choosingMessage.value = true
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(tr("Message"), modifier = Modifier.weight(1f), color = Pastel.ink)
            Text(
                templateTitle ?: tr("Task reminder"),
                modifier = Modifier.weight(2f),
                color = Pastel.mut,
                fontSize = 14.sp,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
            if (existing == null) Text("  ›", color = Pastel.mut)
        }
    }

    GlassTextField(
        value = draft.value.title,
        onValueChange = { draft.value = draft.value.copy(title = it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(reminderTitleLabel(draft)) },
        singleLine = true,
    )

    if (draft.value.requiredFields.isNotEmpty()) {
        // Values are looked up by variable name and trimmed, so a missing entry or plain
        // whitespace counts as empty; e.g. fields [a, b] with a = "x" and b = " " give ["x", ""],
        // and the summary becomes "x …".
        val filled = draft.value.requiredFields.map { variable ->
            (draft.value.variables[variable] ?: "").trim()
        }
        // All filled: list them; none filled: "Required"; some filled: list those and mark the rest with an ellipsis.
        val summary = when {
            filled.none { it.isEmpty() } -> filled.joinToString(", ")
            filled.all { it.isEmpty() } -> "Required"
            else -> filled.filter { it.isNotEmpty() }.joinToString(", ") + " …"
        }
        Row(
            modifier = Modifier.fillMaxWidth().clickable { showFields.value = !showFields.value },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(tr("Fill in"), modifier = Modifier.weight(1f), color = Pastel.ink)
            Text(
                summary,
                color = if (summary == "Required") Pastel.yellowDeep else Pastel.mut,
                fontSize = 14.sp,
                maxLines = 1,
            )
            Text(if (showFields.value) "  ⌃" else "  ›", color = Pastel.mut)
        }
        if (showFields.value) {
            for (variable in draft.value.requiredFields) {
                val value = draft.value.variables[variable] ?: ""
                GlassTextField(
                    value = value,
                    onValueChange = { draft.value = draft.value.copy(variables = draft.value.variables + (variable to it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(requiredFieldLabel(variable)) },
                    singleLine = true,
                )
            }
        }
    }

    GlassTextField(
        value = draft.value.notes,
        onValueChange = { draft.value = draft.value.copy(notes = it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(reminderNotesLabel) },
    )
}
