package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class PriceDigitsHandler(
    private val price: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Keeps only digits: "-5" becomes "5", so negatives cannot be typed.
        price.value = it.filter(Character::isDigit)
    }
}
