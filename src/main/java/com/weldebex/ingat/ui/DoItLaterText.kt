package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.weldebex.ingat.logic.tr

internal object DoItLaterText {
    @Composable
    fun RowScope.Content() {
        Text(tr("I\u2019ll do it later"), color = Pastel.ink)
    }
}
