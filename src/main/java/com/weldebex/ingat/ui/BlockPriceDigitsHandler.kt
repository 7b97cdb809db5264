package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class BlockPriceDigitsHandler(
    private val blockPrice: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Same digit filter as the other numeric fields; "12.50" becomes "1250".
        blockPrice.value = it.filter(Character::isDigit)
    }
}
