/*
 * Sends the ask-new-people-first setting to the server, then caches the returned account and saves
 * the store.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.AccountPatch
import com.weldebex.ingat.net.IngatApi
import kotlinx.coroutines.flow.update

internal class SetAskNewPeopleFirst(
    private val store: Store,
    private val askNewPeopleFirst: Boolean,
) {
    suspend operator fun invoke(api: IngatApi) {
        val dto = api.updateAccount(AccountPatch(askNewPeopleFirst))
        // The server's account reply replaces the whole cached account, not just this one flag.
        store._state.update { it.copy(account = dto) }
        store.save()
    }
}
