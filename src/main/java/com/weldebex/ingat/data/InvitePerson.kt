/*
 * Requests an invite through the API and returns the reply's sent flag.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi

internal suspend fun Store.invitePerson(id: String, api: IngatApi): Boolean {
    val r = api.invitePerson(id)
    return r.sent
}
