package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Compose item content for the problem GlassCard in AdminPricingScreen.
class GlassCardItemContent(
    private val problem: MutableState<String?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // The inner text asserts problem is non-null, so add this item only then.
        GlassCard { ProblemTextGlassContent(problem).invoke(this) }
    }

}
