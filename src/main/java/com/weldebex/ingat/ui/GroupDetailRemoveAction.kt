/*
 * Removes one person from a group when invoked: the group's member ids, minus that person's id, go
 * to save together with the given problem state.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.PersonDTO

import kotlinx.coroutines.CoroutineScope

private class GroupDetailRemoveAction(
    private val group: GroupDTO,
    private val person: PersonDTO,
    private val scope: CoroutineScope,
    private val store: Store,
    private val state: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        save(group, scope, store, state, memberIds = group.memberIds.toSet() - person.id)
    }
}
