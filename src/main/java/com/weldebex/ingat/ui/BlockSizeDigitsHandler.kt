/*
 * Keeps only the digit characters of each edit, so "4 GB" stores "4" as the block size.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class BlockSizeDigitsHandler(
    private val blockSize: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        blockSize.value = input.filter(Character::isDigit)
    }
}
