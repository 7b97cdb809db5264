/*
 * Sends agenda settings to the server and stores the returned account, then saves.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.AgendaSettingsBody
import com.weldebex.ingat.net.IngatApi

import kotlinx.coroutines.flow.update

internal suspend fun Store.setAgenda(api: IngatApi, body: AgendaSettingsBody) {
    val account = api.updateAgenda(body)
    // The whole account is replaced, not only its agenda fields.
    _state.update { it.copy(account = account) }
    save()
}
