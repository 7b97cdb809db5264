/*
 * Keeps only the digit characters of each edit, so "1a2" stores "12" as the block price.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class BlockPriceDigitsHandler(
    private val blockPrice: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        blockPrice.value = input.filter(Character::isDigit)
    }
}
