/*
 * Shows one person in a lazy list by passing PersonLine two flags: whether index i is the first
 * entry of found and whether it is the last. With three matches, only i == 2 is last.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.weldebex.ingat.net.PersonDTO

/** One person row. */
internal class PersonRowItem(
    private val p: PersonDTO,
    private val onPerson: (String?) -> Unit,
    private val i: Int,
    private val found: List<PersonDTO>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) = with(scope) {
        PersonLine(p, onPerson, i == 0, i == found.lastIndex)
    }
}
