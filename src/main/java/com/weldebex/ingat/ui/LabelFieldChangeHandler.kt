/*
 * Stores each edit to the label exactly as typed; trimming happens only when saving.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class LabelFieldChangeHandler(
    private val label: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        label.value = input
    }
}
