package com.weldebex.ingat.data

/** Where the last sync stands; Failed carries a message fit to show. */
sealed interface SyncPhase {
    data object Idle : SyncPhase
    data object Syncing : SyncPhase
    data class Failed(val message: String) : SyncPhase
}
