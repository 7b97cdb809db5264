/*
 * Shows the problem message in violet text; problemState must be non-null when this is composed,
 * or the !! throws.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun inner(problemState: MutableState<String?>): @Composable ColumnScope.() -> Unit = {
    Text(problemState.value!!, color = Pastel.violet)
}
