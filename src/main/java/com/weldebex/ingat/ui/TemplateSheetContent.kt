/*
 * Renders the sheet for choosing which message a reminder draft sends: the built-in task reminder
 * or one of the supplied templates. Each choice writes its template key and required fields into
 * the shared draft, then closes the sheet by setting choosingMessage to false. Only templates
 * whose status is APPROVED are available and show a body preview; the others show a waiting notice
 * instead.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.TemplateDTO
import kotlin.collections.emptyList

internal class TemplateSheetContent(private val templateChoices: List<TemplateDTO>, private val draft: MutableState<ReminderDraft>, private val choosingMessage: MutableState<Boolean>) {
    /**
     * It is declared as a ColumnScope extension, so callers must invoke it with a ColumnScope
     * receiver.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Text(tr("MESSAGE"), color = Pastel.mut, fontSize = 12.sp, letterSpacing = 1.2.sp, modifier = Modifier.padding(start = 4.dp, bottom = 6.dp))
            Column(modifier = Modifier.fillMaxWidth().glass()) {
                // The built-in option counts as selected whenever the draft has no template key.
                MessageChoice(title = tr("Task reminder"), detail = tr("A task, who it is from, and when it is due. Done and Snooze buttons."), available = true, selected = draft.value.templateKey == null) {
                    // requiredFields is cleared along with the key, so the draft keeps no fields
                    // from an earlier template.
                    draft.value = draft.value.copy(templateKey = null, requiredFields = emptyList())
                    choosingMessage.value = false
                }
                templateChoices.forEach { template ->
                    HorizontalDivider(color = Pastel.glassEdge)
                    // Both availability and the preview depend on the exact string APPROVED, so
                    // any other status gets the waiting text.
                    MessageChoice(
                        title = template.title,
                        detail = if (template.status == "APPROVED") templatePreview(template.body) else tr("Waiting for WhatsApp’s approval"),
                        available = template.status == "APPROVED",
                        selected = draft.value.templateKey == template.key,
                    ) {
                        draft.value = draft.value.copy(templateKey = template.key, requiredFields = template.fields)
                        choosingMessage.value = false
                    }
                }
            }
            Text(
                tr("The template is what the person receives on WhatsApp. Templates waiting for WhatsApp’s approval can be chosen once approved."),
                color = Pastel.mut, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
