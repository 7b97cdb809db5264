/*
 * Renders a small muted heading for one calendar day as a lazy-list item, by being a composable
 * function of the item scope that a lazy list can invoke.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate

internal class DayTitleItem(
    private val day: LocalDate,
    private val now: Instant?
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The current instant must be set before this composes, because it reaches dayTitle
        // through a non-null assertion.
        Text(
            dayTitle(day, now!!),
            color = Pastel.mut,
            fontSize = 12.sp,
            letterSpacing = 1.2.sp,
            modifier = Modifier.padding(top = 8.dp)
        )
    }

}
