package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class BlockSizeDigitsHandler(
    private val blockSize: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Digit-only text with no range check, so "0" and huge values pass.
        blockSize.value = it.filter(Character::isDigit)
    }
}
