/*
 * Keeps only the digit characters of each edit, so "$25" stores "25" as the price.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class PriceDigitsHandler(
    private val price: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        price.value = input.filter(Character::isDigit)
    }
}
