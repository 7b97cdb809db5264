package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Compose slot content for the problem GlassCard in AdminPricingScreen:
// renders the current problem text in Pastel.violet.
class ProblemTextGlassContent(
    private val problem: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // Uses a non-null assertion, so show this only while problem holds text; null throws here.
        Text(
            problem.value!!,
            color = Pastel.violet
        )
    }

}
