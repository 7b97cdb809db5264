/*
 * Passes every argument straight through to MainActivityOnCreateContent and calls the composable
 * it returns, so this layer adds no state, layout or logic of its own between the backdrop and the
 * routed screen.
 */
package com.weldebex.ingat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.net.ReminderDTO
import kotlinx.coroutines.CoroutineScope

/** What MainActivityContent draws over the pastel backdrop: the routed screen. */
@Composable
fun MainActivityBackdrop(
    activity: MainActivity, onBack: () -> Unit, onSync: () -> Unit, scope: CoroutineScope, onClose: (ReminderDTO) -> Unit,
    state: State<Snapshot>, phase: State<SyncPhase>,
    upcomingFilter: MutableState<String>, messagesTab: MutableState<String>, appLanguage: MutableState<String>,
) {
    MainActivityOnCreateContent(activity, onBack, onSync, scope, onClose, state, phase, upcomingFilter, messagesTab, appLanguage)()
}
