/*
 * A lazy-list item that shows the saved message in deep lime, padded 20dp on each side
 * horizontally.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AdminPricingSavedItem(
    private val saved: MutableState<String?>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        // saved.value must be non-null whenever this item is composed, or the !! throws.
        Text(saved.value!!, modifier = Modifier.padding(horizontal = 20.dp), color = Pastel.limeDeep)
    }
}
