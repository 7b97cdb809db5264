package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

// Compose slot content for the Save Button in AdminPricingScreen:
//   `Text(if (busy) "Saving…" else "Save", fontWeight=SemiBold)`
class SaveButtonLabelContent(
    private val busy: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        // Reads busy, so the label shows "Saving…" while a save runs and reverts afterward.
        Text(
            if (busy.value) "Saving\u2026" else "Save",
            fontWeight = FontWeight.SemiBold
        )
    }

}
