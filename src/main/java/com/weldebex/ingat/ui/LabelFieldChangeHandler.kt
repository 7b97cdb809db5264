package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class LabelFieldChangeHandler(
    private val label: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Stores raw input untrimmed; trimming happens only when the price is saved.
        label.value = it
    }
}
