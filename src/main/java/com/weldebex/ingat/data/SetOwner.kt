/*
 * Sends the owner's name, number and language to the server, then caches the returned person and
 * copies its language onto the cached account.
 */
package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.OwnerBody
import com.weldebex.ingat.net.PersonDTO
import kotlinx.coroutines.flow.update

internal class SetOwner(
    private val name: String,
    private val waNumber: String?,
    private val language: String,
    private val store: Store,
) {
    suspend operator fun invoke(api: IngatApi): PersonDTO {
        // A null waNumber is sent as an empty string.
        val dto = api.setOwner(OwnerBody(name, waNumber.orEmpty(), language))
        store._state.update {
            it.copy(
                people  = it.people + (dto.id to dto),
                account = it.account?.copy(language = dto.language),
            )
        }
        store.save()
        return dto
    }
}
