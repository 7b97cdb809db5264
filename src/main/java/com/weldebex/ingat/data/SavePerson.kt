package com.weldebex.ingat.data

import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.PersonBody
import com.weldebex.ingat.net.PersonDTO

import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject

// On update, an email or avatar left empty in the body but still set on the person is cleared with a separate patch.
internal suspend fun Store.savePerson(api: IngatApi, id: String?, body: PersonBody): PersonDTO {
    // A cleared email or avatar is null in the body, which leaves it out, so clearing either needs
    // its own explicit JSON-null patch below.
    var person = if (id != null) api.updatePerson(id, body) else api.createPerson(body)
    if (id != null && body.email == null && person.email != null) {
        person = api.patchPerson(id, buildJsonObject { put("email", JsonNull) })
    }
    if (id != null && body.avatar == null && person.avatar != null) {
        person = api.patchPerson(id, buildJsonObject { put("avatar", JsonNull) })
    }
    // The account's language follows the person only when the person is the owner.
    _state.update { s ->
        s.copy(
            people = s.people + (person.id to person),
            account = if (person.isOwner) s.account?.copy(language = person.language) else s.account,
        )
    }
    save()
    return person
}
