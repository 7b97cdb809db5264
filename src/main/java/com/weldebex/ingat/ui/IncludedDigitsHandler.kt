package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class IncludedDigitsHandler(
    private val included: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Drops every non-digit character, so pasting "1,000" stores "1000".
        included.value = it.filter(Character::isDigit)
    }
}
