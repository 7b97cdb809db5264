package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.PersonDTO

// Activates the person directly and notes it.
private suspend fun activatePerson(
    store: Store,
    p: PersonDTO,
    note: MutableState<String>
) {
    store.activatePerson(p.id)
    // This note is set only after activatePerson returns; if that throws, the note stays
    // unchanged.
    note.value = "Now active."
}
