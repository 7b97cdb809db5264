/*
 * Shows an export card in a lazy list item with two rows, each pairing a label with a Save button
 * that opens a file-save launcher with a suggested PDF name. The month row builds its name from
 * the shared month state, and the messages row uses a fixed name.
 */
package com.weldebex.ingat.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldebex.ingat.logic.tr
import java.time.YearMonth

class ExportItemContent(
    private val saveMonth: ManagedActivityResultLauncher<String, Uri?>,
    private val month: MutableState<YearMonth>,
    private val saveMessages: ManagedActivityResultLauncher<String, Uri?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        GlassCard(
            "Export",
            "PDF files. The month: the numbers, by person, by message, day by day. Messages: every WhatsApp message of the last 30 days, one row each.",
        ) {
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.CenterVertically) {
                // The label's weight of 1f takes all the width left over, which pushes the Save
                // button to the row's right edge.
                Text(tr("This month"), Modifier.weight(1f), color = Pastel.ink)
                // The month value is read inside the click lambda, so the name follows the month
                // selected at tap time; YearMonth prints as year-month, giving names shaped like
                // ingat-YYYY-MM.pdf.
                TextButton({ saveMonth.launch("ingat-${month.value}.pdf") }) { Text(tr("Save")) }
            }
            HorizontalDivider(color = Pastel.glassEdge)
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.CenterVertically) {
                Text(tr("Messages"), Modifier.weight(1f), color = Pastel.ink)
                TextButton({ saveMessages.launch("ingat-messages.pdf") }) { Text(tr("Save")) }
            }
        }
    }
}
