/*
 * Produces a lazy-list item that shows the current problem message inside a GlassCard.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun inCard(problemState: MutableState<String?>): @Composable LazyItemScope.() -> Unit =
    { GlassCard { inner(problemState)(this) } }
