package com.weldebex.ingat

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.net.ReminderDTO
import kotlinx.coroutines.CoroutineScope

/**
 * The Tabs scaffold's content: [MainTabContent]. Called through its own invoke, as a class
 * implementing a composable function type is not called through that type at run time.
 */
internal fun TabsContent(
    activity: MainActivity, sync: () -> Unit, close: (ReminderDTO) -> Unit, scope: CoroutineScope,
    snapshot: State<Snapshot>, phase: State<SyncPhase>, upcomingFilter: MutableState<String>, messagesTab: MutableState<String>,
): @Composable (PaddingValues) -> Unit = { padding ->
    MainTabContent(activity, sync, close, scope, snapshot, phase, upcomingFilter, messagesTab).invoke(padding)
}
