/*
 * Toggles one person's membership by replacing the shared set with a new one that adds or drops
 * their id.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.net.PersonDTO

internal class MemberToggle(
    private val person: PersonDTO,
    private val members: MutableState<Set<String>>
) : () -> Unit {

    override fun invoke() {
        members.value = if (members.value.contains(person.id)) members.value - person.id
        else members.value + person.id
    }
}
