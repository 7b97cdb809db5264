/*
 * Bundles a reminder, a person, a last-sent instant and an on-its-way flag; TodayScreenWaiting
 * aliases it.
 */
package com.weldebex.ingat.ui

import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import java.time.Instant

data class Waiting(
    val reminder: ReminderDTO,
    val person: PersonDTO,
    val lastSentAt: Instant,
    val onItsWay: Boolean
)

typealias TodayScreenWaiting = Waiting
