package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.PersonDTO

// Activates the person directly and notes it.
internal suspend fun acceptPendingAction(
    store: Store,
    p: PersonDTO,
    note: MutableState<String?>
) {
    store.activatePerson(p.id)
    // This note is set only after activatePerson returns; if that throws, the note stays
    // unchanged.
    note.value = "Now active."
}

// Declines a person still waiting for their YES: they are removed, and the note says so.
internal suspend fun declinePendingAction(store: Store, p: PersonDTO, note: MutableState<String?>) {
    store.deletePerson(p.id)
    note.value = "Removed."
}
