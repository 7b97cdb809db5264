/*
 * Renders one card of list controls: period chips, a back and forward stepper, a name field and a
 * reload button. All values live in four MutableState objects handed in from outside, so whoever
 * holds the same objects sees every change. Choosing a period always sets the cursor to the
 * current month, and the stepper then moves by month or by year depending on the period.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * Only writes and reads the `.value` of the given states; it keeps no state of its own.
 */
internal class AdminPaymentsItem(
    private val periodState: MutableState<String>,
    private val cursorState: MutableState<YearMonth>,
    private val nameState: MutableState<String>,
    private val reloadsState: MutableState<Int>
) {
    @Composable
    public operator fun invoke(item: LazyItemScope) {
        GlassCard {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // These keys are the only values the chips write to periodState. The stepper below
                // tests for "year" and "all", so any other stored value steps by month and selects
                // no chip.
                listOf("month" to "Month", "year" to "Year", "all" to "All").forEach { (key, title) ->
                    val selected = periodState.value == key
                    FilterChip(
                        selected = selected,
                        // Picking a period moves the cursor back to the current month
                        onClick = remember(key) {
                            {
                                periodState.value = key
                                cursorState.value = YearMonth.now()
                            }
                        },
                        label = { Text(title) }
                    )
                }
            }
            // With "all" the stepper is hidden, but cursorState keeps its last value.
            if (periodState.value != "all") {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextButton(
                        onClick = remember {
                            {
                                // The period is read when the button is clicked, not when the
                                // lambda is remembered. This is why the unkeyed remember stays
                                // correct after the chip changes. Going back from January in month
                                // mode lands on December of the previous year, since YearMonth
                                // carries the year.
                                val y = periodState.value == "year"
                                cursorState.value =
                                    if (y) {
                                        cursorState.value.minusYears(1)
                                    } else {
                                        cursorState.value.minusMonths(1)
                                    }
                            }
                        },
                        content = { Text("‹") }
                    )
                    Text(
                        text = if (periodState.value == "year") {
                            cursorState.value.year.toString()
                        } else {
                            cursorState.value.format(
                                DateTimeFormatter.ofPattern("MMMM yyyy")
                            )
                        },
                        modifier = Modifier.weight(1f),
                        color = Pastel.ink,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                    // Mirrors the back button, adding one year or one month.
                    TextButton(
                        onClick = remember {
                            {
                                val y = periodState.value == "year"
                                cursorState.value =
                                    if (y) {
                                        cursorState.value.plusYears(1)
                                    } else {
                                        cursorState.value.plusMonths(1)
                                    }
                            }
                        },
                        content = { Text("›") }
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Every edit is written straight into nameState; nothing here trims or checks it.
                GlassTextField(
                    nameState.value,
                    remember { { nameState.value = it } },
                    Modifier.weight(1f),
                    null,
                    { Text("Name") },
                    true
                )
                // The counter's value has no meaning of its own. Each press just produces a new
                // number, so anything keyed on reloadsState sees a change.
                TextButton(
                    onClick = remember {
                        { reloadsState.value = reloadsState.value + 1 }
                    },
                    content = { Text("Reload") }
                )
            }
        }
    }
}
