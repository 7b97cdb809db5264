/*
 * Deletes the given person by id from the store, then runs onDone.
 */
package com.weldebex.ingat.ui

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.PersonDTO

suspend fun deleteExistingPerson(store: Store, existing: PersonDTO, onDone: () -> Unit) {
    store.deletePerson(existing.id)
    onDone()
}
