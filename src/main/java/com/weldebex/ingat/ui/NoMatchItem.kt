/*
 * Shows a muted, padded line in a lazy list telling the user that nobody matches, with the current
 * search text quoted after the translated phrase.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.weldebex.ingat.logic.tr

/** No match. */
private class NoMatchItem(private val searchState: MutableState<String>) {
    @Composable operator fun invoke(scope: LazyItemScope) = with(scope) {
        // The search text is read from searchState.value during composition, so the quoted text
        // follows each change to that state.
        Text(
            tr("Nobody matches") + " “${searchState.value}”.",
            Modifier.padding(horizontal = 20.dp),
            color = Pastel.mut,
        )
    }
}
