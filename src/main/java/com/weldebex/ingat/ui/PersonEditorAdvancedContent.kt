/*
 * Renders an expandable block of extra person fields. A clickable header row flips the shared
 * showAdvanced flag, and the inputs below it are composed only while that flag is true. Each input
 * reads from the draft state and writes back a copied PersonDraft with one field replaced. The
 * caller therefore sees every edit through the same MutableState it passed in. The summary string
 * is shown exactly as given and is never recomputed here.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.tr

/**
 * Collapsible "Advanced" section of the person editor card: aliases, e-mail and,
 * for people other than the owner, the WhatsApp permission switches.
 */
class PersonEditorAdvancedContent(
    private val showAdvanced: MutableState<Boolean>,
    private val advancedSummary: String,
    private val draft: MutableState<PersonDraft>,
) {
    /**
     * Reading showAdvanced.value and draft.value during composition makes this content recompose
     * whenever either state changes.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The whole header row is the tap target, so a tap on the label, the summary or the arrow
        // toggles the section.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showAdvanced.value = !showAdvanced.value },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = tr("Advanced"),
                modifier = Modifier.weight(1f),
                color = Pastel.ink
            )
            // Weights of 1 and 2 give the summary twice the leftover width that the label gets,
            // and maxLines = 1 stops a long summary from making the header taller.
            Text(
                text = advancedSummary,
                modifier = Modifier.weight(2f),
                color = Pastel.mut,
                textAlign = TextAlign.End,
                fontSize = 14.sp,
                maxLines = 1
            )
            // This text has no weight, so the arrow keeps its natural width and the two weighted
            // texts share the rest of the row.
            Text(
                text = (if (showAdvanced.value) "  ⌃" else "  ›"),
                color = Pastel.mut
            )
        }
        // When the section is collapsed, the fields below are not composed at all, yet their
        // values persist because they live in the shared draft state.
        if (showAdvanced.value) {
            // Aliases are stored as the raw typed text, and no splitting on commas happens here.
            GlassTextField(
                value = draft.value.aliasesText,
                onValueChange = {
                    draft.value = draft
                        .value
                        .copy(aliasesText = it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Aliases")) },
                placeholder = { Text(tr("Other names, comma separated")) }
            )
            // The email keyboard type only changes the soft keyboard and does not validate the
            // address.
            GlassTextField(
                value = draft.value.email,
                onValueChange = {
                    draft.value = draft
                        .value
                        .copy(email = it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(tr("Email")) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            // For an owner draft the switches are hidden, so canCreate and escalateToOwner keep
            // whatever values the draft already holds.
            if (!draft.value.isOwner) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = tr("May create reminders by WhatsApp"),
                        modifier = Modifier.weight(1f),
                        color = Pastel.ink
                    )
                    // Each switch writes through copy and replaces only its own flag, so edits to
                    // other draft fields survive.
                    Switch(
                        checked = draft.value.canCreate,
                        onCheckedChange = {
                            draft.value = draft
                                .value
                                .copy(canCreate = it)
                        }
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = tr("Tell me when they miss one"),
                        modifier = Modifier.weight(1f),
                        color = Pastel.ink
                    )
                    Switch(
                        checked = draft.value.escalateToOwner,
                        onCheckedChange = {
                            draft.value = draft
                                .value
                                .copy(escalateToOwner = it)
                        }
                    )
                }
            }
        }
    }
}
