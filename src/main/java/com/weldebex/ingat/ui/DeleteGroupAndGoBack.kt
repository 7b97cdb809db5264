/*
 * Deletes a group through the store and navigates back, or puts the save error's message into
 * problem.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.GroupDTO

internal suspend fun deleteGroupAndGoBack(
    store: Store,
    group: GroupDTO,
    onBack: () -> Unit,
    problem: MutableState<String?>,
) {
    try {
        // onBack runs only if deleteGroup returned without throwing.
        store.deleteGroup(group.id); onBack()
    } catch (e: SaveException) {
        problem.value = e.message
    }
}
