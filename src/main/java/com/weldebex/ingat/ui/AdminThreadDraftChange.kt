/*
 * Returns a callback that saves typed text as the draft for one message, keyed by its id.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.net.AdminSupportDTO

internal fun onDraftChange(m: AdminSupportDTO, draftsState: MutableState<Map<String, String>>): (String) -> Unit =
    { draftsState.value = draftsState.value + (m.id to it) }
