/*
 * Draws the "Add by hand" label, passed through tr and tinted Pastel.ink, for Row-scoped content.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.weldebex.ingat.logic.tr

internal object AddByHandText {
    @Composable
    fun RowScope.Content() {
        Text(tr("Add by hand"), color = Pastel.ink)
    }
}
