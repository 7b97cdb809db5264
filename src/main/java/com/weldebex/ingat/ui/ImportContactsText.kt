/*
 * Draws the semibold "Import from Contacts" label, passed through tr, for a Row-scoped slot.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.weldebex.ingat.logic.tr

internal object ImportContactsText {
    @Composable
    fun RowScope.Content() {
        Text(tr("Import from Contacts"), fontWeight = FontWeight.SemiBold)
    }
}
