/*
 * Shows the message of a failed sync phase as a small violet lazy-list row; any other phase
 * renders nothing.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.data.SyncPhase

// Shows the sync error message when the last sync failed.
@Composable
internal fun LazyItemScope.SyncFailureItem(phase: SyncPhase) {
    // The is-check smart-casts phase, so the Failed message is readable on the next line.
    if (phase is SyncPhase.Failed) {
        Text(phase.message, Modifier.padding(16.dp), color = Pastel.violet, fontSize = 12.sp)
    }
}
