/*
 * Places the delivery-health problem message inside a GlassCard as a single lazy-list row.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.AdminDeliveryHealthItem(problem: MutableState<String?>) {
    GlassCard {
        AdminDeliveryHealthProblemText(problem)
    }
}
