package com.weldebex.ingat.net

import java.time.Instant

/**
 * Throws DateTimeParseException unless the string is an ISO-8601 instant.
 */
fun String.toInstant(): Instant = Instant.parse(this)

/** The owner name, falling back to the account name. */
val AdminAccountDTO.shownName get() = ownerName ?: name
/**
 * Same rule: only a null ownerName falls back; empty is kept.
 */
val AdminAccountDetailDTO.shownName get() = ownerName ?: name
