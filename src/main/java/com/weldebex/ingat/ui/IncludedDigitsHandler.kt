/*
 * Keeps only the digit characters of each edit, so "10x" stores "10" as the included amount.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

class IncludedDigitsHandler(
    private val included: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        included.value = input.filter(Character::isDigit)
    }
}
