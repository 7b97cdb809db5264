/*
 * Draws the "Later" label, passed through tr and tinted Pastel.mut, for a Row-scoped slot such as
 * button content.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.weldebex.ingat.logic.tr

internal object LaterButtonText {
    @Composable
    fun RowScope.Content() {
        Text(tr("Later"), color = Pastel.mut)
    }
}
