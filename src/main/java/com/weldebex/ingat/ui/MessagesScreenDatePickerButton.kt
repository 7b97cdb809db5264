package com.weldebex.ingat.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.logic.tr
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The date picker confirm button: if a date is selected, convert selectedDateMillis to a LocalDate
 * via Instant→UTC and store it in dayState; then close the picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesScreenDatePickerButton(
    state: DatePickerState,
    dayState: MutableState<LocalDate?>,
    pickingDayState: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            state.selectedDateMillis?.let {
                // The picker reports the chosen day as midnight UTC, so reading it back in UTC
                // keeps the same calendar date; a local zone west of UTC would land on the
                // previous day. With no selection, dayState keeps its old value but the picker
                // still closes.
                dayState.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
            }
            pickingDayState.value = false
        },
        content = { Text(tr("Done")) },
    )
}
