/*
 * Builds the activity's Compose root. It collects the store's state and phase flows with lifecycle
 * awareness, creates callbacks for syncing, closing a reminder and returning to tabs, and seeds
 * three settings values into local state. All of this is passed to MainActivityBackdrop inside a
 * PastelBackdrop.
 */
package com.weldebex.ingat

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldebex.ingat.logic.Tr
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.ui.PastelBackdrop
import kotlinx.coroutines.launch

class MainActivityContent(private val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        val store = activity.store
        val state = store.state.collectAsStateWithLifecycle()
        val phase = store.phase.collectAsStateWithLifecycle()
        val scope = rememberCoroutineScope()
        // Keying remember on scope and activity keeps the same lambda across recompositions; the
        // trailing Unit makes it return Unit rather than the launched Job.
        val onSync = remember(scope, activity) { { scope.launch { activity.store.sync() }; Unit } }
        // runCatching absorbs any exception from close, so a failed close does not fail the
        // launched coroutine.
        val onClose = remember(scope, activity) { { r: ReminderDTO -> scope.launch { runCatching { activity.store.close(r.id) } }; Unit } }
        val onBack = remember(activity) { { activity.screen = Screen.Tabs } }
        // Settings are read only on first composition; remember keeps the local state after that.
        val upcomingFilter = remember { mutableStateOf(activity.settings.upcomingFilter) }
        val messagesTab = remember { mutableStateOf(activity.settings.messagesTab) }
        val appLanguage = remember { mutableStateOf(activity.settings.appLanguage) }
        // Runs on every recomposition, so the translation language follows appLanguage.
        Tr.language.value = appLanguage.value
        // Back is intercepted only away from the Tabs screen; on Tabs the default back handling
        // applies.
        BackHandler(enabled = activity.screen != Screen.Tabs) { onBack() }
        PastelBackdrop {
            MainActivityBackdrop(activity, onBack, onSync, scope, onClose, state, phase, upcomingFilter, messagesTab, appLanguage)
        }
    }
}
