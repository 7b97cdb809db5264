/*
 * Renders one lazy-list row saying the current search text matched no group, in the muted pastel
 * colour.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Empty state when search has no group hits.
@Composable
private fun LazyItemScope.NoGroupMatchItem(search: MutableState<String>) {
    // Reading search.value here makes the row recompose whenever the query changes.
    Text("No group matches “${search.value}”.",
        Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = Pastel.mut)
}
