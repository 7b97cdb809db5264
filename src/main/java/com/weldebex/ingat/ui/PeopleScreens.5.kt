/*
 * Provides a time-of-day text field and the helpers that run an editor's save action in a
 * coroutine. MinuteField keeps its own text state, so partial input survives recomposition, and
 * reports minutes only when the text parses as a valid time. runSaving shares the busy and problem
 * states with the editor, which reads them to show progress and errors.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A text field that edits a time of day, given as minutes after midnight. */
@Composable
fun MinuteField(label: String, value: Int, onChange: (Int) -> Unit) {
    // Keyed on value, so when the minutes change from outside, the text restarts from
    // PersonDraft.clock of the new value; until then, typed text stays even when invalid.
    val state = remember(value) { mutableStateOf(PersonDraft.clock(value)) }
    val text = minuteFieldText(state)
    val modifier = Modifier.fillMaxWidth()
    val onValue: (String) -> Unit = { v ->
        state.value = v
        // Accepts "H:MM", "HH:MM", "H.MM" or "HH.MM"; only valid times are reported.
        Regex("(\\d{1,2})[.:](\\d{2})").matchEntire(v.trim())?.let {
            val h = it.groupValues[1].toInt()
            val m = it.groupValues[2].toInt()
            // For example, "7.30" gives h 7 and m 30, so 450 is reported; "24:00" matches the
            // pattern but fails the range check and is dropped.
            if (h in 0..23 && m in 0..59) onChange(h * 60 + m)
        }
    }
    GlassTextField(
        text,
        onValue,
        modifier,
        label = { Text(tr(label)) },
        { Text("HH:MM") },
        numeric = true,
    )
}

private fun minuteFieldText(state: MutableState<String>): String = state.value

/**
 * Runs a save action in the background: marks the editor busy, clears the old problem and
 * shows the message of a [SaveException] as the new problem.
 */
private fun runSaving(
    scope: CoroutineScope, busy: MutableState<Boolean>, problem: MutableState<String?>,
    block: suspend () -> Unit,
) {
    scope.launch {
        busy.value = true
        // Cleared before the block runs, so an earlier error does not linger over a new attempt.
        problem.value = null
        try {
            block()
        } catch (e: SaveException) {
            problem.value = e.message
        }
        busy.value = false
    }
}

/** Save action for the person editor; errors surface inside the editor. */
private fun savePersonEditor(
    store: Store, dto: PersonDTO, onClose: () -> Unit,
    scope: CoroutineScope, busy: MutableState<Boolean>, problem: MutableState<String?>,
) = runSaving(scope, busy, problem) { savePersonStep(store, dto, onClose) }
