package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.PersonDTO

// Sends the invitation again and notes whether it went out.
internal suspend fun inviteAgain(
    store: Store,
    p: PersonDTO,
    note: MutableState<String?>
) {
    val sent = store.invitePerson(p.id)
    // A false result from invitePerson turns into the WhatsApp rejection note instead of the
    // success note.
    note.value =
        if (sent) "Invitation sent again."
        else "WhatsApp did not accept the message."
}
