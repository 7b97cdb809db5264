/*
 * Draws the semibold "New reminder" label, passed through tr, for a Row-scoped slot.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.weldebex.ingat.logic.tr

internal object NewReminderText {
    @Composable
    fun RowScope.Content() {
        // Only the weight is set, so the color comes from the surrounding content color.
        Text(tr("New reminder"), fontWeight = FontWeight.SemiBold)
    }
}
