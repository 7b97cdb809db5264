/*
 * Renders the delivery-health problem message as violet text.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.AdminDeliveryHealthProblemText(problem: MutableState<String?>) {
    // Throws if problem is null, so compose this only while a message is set.
    Text(problem.value!!, color = Pastel.violet)
}
