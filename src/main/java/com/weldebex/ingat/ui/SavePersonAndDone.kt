/*
 * Converts the current person draft into a request body, saves it through the store under the
 * draft's id, then runs the completion callback.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.net.PersonBody

suspend fun savePersonAndDone(
    store: Store,
    onDone: () -> Unit,
    draft: MutableState<PersonDraft>,
) {
    val id = draft.value.id
    val body: PersonBody = draft.value.body()
    store.savePerson(id, body)
    // Runs only after savePerson returns; if saving throws, the exception propagates and onDone is
    // skipped.
    onDone()
}
