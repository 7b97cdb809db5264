/*
 * Holds the person form as raw text fields and derives from them a normalized number, an alias
 * list and a validation message. body() turns the draft into a PersonBody request. The companion
 * formats lead times and minutes of the day for display.
 */
package com.weldebex.ingat.logic

import com.weldebex.ingat.net.PersonBody
import java.util.UUID

/** Editable person form state; `problem` is non-null when the draft is not valid. */
data class PersonDraft(
    val id: String? = null,
    val name: String = "",
    val aliasesText: String = "",
    val waNumber: String = "",
    val email: String = "",
    val language: String = "ID",
    val leadTimes: Set<Int> = setOf(0, 1440),
    val quietStartMinute: Int = 0,
    val quietEndMinute: Int = 0,
    val canCreate: Boolean = false,
    val escalateToOwner: Boolean = true,
    val askFirst: Boolean = false,
    val isOwner: Boolean = false,
    val status: String = "PENDING",
    val avatar: String? = null,
) {
    val normalizedNumber: String? get() = Phone.normalize(waNumber)

    /**
     * Example: "Bu, ,Bu,Ani" gives ["Bu", "Ani"], and at most the first 10 distinct aliases are
     * kept.
     */
    val aliases: List<String> get() = aliasesText
        .split(",").map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(10)

    /**
     * Only one message is returned: the name check comes first, so a draft missing both a name and
     * a number reports only the name.
     */
    val problem: String?
        get() = when {
            name.trim().isEmpty() -> "Give this person a name."
            normalizedNumber == null -> "Enter a WhatsApp number, for example 0812 3456 7890."
            else -> null
        }

    /**
     * If Phone.normalize returns null, waNumber falls back to the raw text, so problem should be
     * null before this is sent. Lead times go out largest first: {0, 1440} becomes [1440, 0]. A
     * blank email becomes null.
     */
    fun body(): PersonBody = PersonBody(
        // A fresh id is only sent for a new person; existing ones send none.
        id = if (id == null) UUID.randomUUID().toString() else null,
        name = name.trim(),
        aliases = aliases,
        waNumber = normalizedNumber ?: waNumber,
        email = email.trim().lowercase().ifEmpty { null },
        avatar = avatar,
        language = language,
        leadTimesMinutes = leadTimes.sortedDescending(),
        quietStartMinute = quietStartMinute,
        quietEndMinute = quietEndMinute,
        canCreate = canCreate,
        escalateToOwner = escalateToOwner,
        requireOptIn = if (id == null) askFirst else null,
    )

    companion object {
        // These are lead-time options in minutes, ranging from the due time up to one week.
        val standardLeadTimes = listOf(0, 15, 60, 180, 1440, 2880, 10080)

        /** Human-readable label for a reminder lead time in minutes. */
        fun leadTimeLabel(minutes: Int): String {
            if (minutes == 0) return Tr.t("At the due time")
            fun count(n: Int, unit: String, indonesian: String): String =
                if (Tr.active) "$n $indonesian sebelumnya"
                else "$n $unit${if (n == 1) "" else "s"} before"
            // The largest unit that divides evenly wins: 10080 gives "1 week before", 2880 gives
            // "2 days before", and 90 gives "90 minutes before". Only the English form adds a
            // plural s.
            return when {
                minutes % 10080 == 0 -> count(minutes / 10080, "week", "minggu")
                minutes % 1440 == 0 -> count(minutes / 1440, "day", "hari")
                minutes % 60 == 0 -> count(minutes / 60, "hour", "jam")
                else -> count(minutes, "minute", "menit")
            }
        }

        // Formats a minute of the day with a dot separator: 615 gives "10.15" and 0 gives "00.00".
        fun clock(minuteOfDay: Int): String =
            "%02d.%02d".format(minuteOfDay / 60, minuteOfDay % 60)
    }
}
