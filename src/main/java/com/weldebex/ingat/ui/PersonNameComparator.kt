/*
 * Orders PersonDTO values by name with case ignored, by comparing lowercased copies of both names.
 */
package com.weldebex.ingat.ui

import com.weldebex.ingat.net.PersonDTO

import kotlin.comparisons.compareValues

// Sort by name, ignoring case.
private class PersonNameComparator : Comparator<PersonDTO> {
    override fun compare(first: PersonDTO, second: PersonDTO) =
        compareValues(first.name.lowercase(), second.name.lowercase())
}
