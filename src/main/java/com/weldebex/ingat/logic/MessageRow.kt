package com.weldebex.ingat.logic

import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** One message row, projected from a delivery of a [ReminderDTO]. */
data class MessageRow(
    val id: String,
    val reminderId: String,
    val title: String,
    val personName: String,
    /** `sentAt`, else the first outbound's `createdAt`, else `fireAt`:
     *  the row's timestamp axis. Drives the sort. */
    val at: Instant,
    val status: Status,
    /** The shaped failure message for undelivered or held rows; null otherwise. */
    val reason: String?,
    /** The linked inbound reply's shaped text. */
    val reply: String?,
    val replyAt: Instant?,
    /** Short state label, or the held note for a late queued delivery. */
    val outcome: String,
    // ── detail fields
    val recipientId: String? = null,
    /** The delivery's scheduled time. */
    val fireAt: Instant? = null,
    /** When the first send went out (delivery sentAt, else the first
     *  outbound's createdAt); null = never sent. */
    val sentAt: Instant? = null,
    val deliveredAt: Instant? = null,
    val readAt: Instant? = null,
    /** Every inbound reply in arrival order (MessageRow stores one [reply]). */
    val replies: List<Pair<Instant, String>> = emptyList(),
    /** True when the recipient is the owner. */
    val toMe: Boolean = false,
) {
    /**
     * Labels are the searchable status text used by matches.
     */
    enum class Status(val label: String) {
        QUEUED("Queued"),
        /** A held delivery that has not been sent yet. */
        WAITING("Waiting"),
        SENT("Sent"),
        DELIVERED("Delivered"),
        READ("Read"),
        NOT_DELIVERED("Not delivered"),
    }

    companion object {
        /** Timeline window size (days, inclusive of today). */
        const val WINDOW_DAYS = 3

        /**
         * Reminders → rows: one MessageRow per non-CANCELLED delivery, newest
         * first. A reminder whose deliveries were all cancelled yields zero rows.
         *
         * The row's timestamp axis is sentAt ?: first-outbound.createdAt ?: fireAt.
         */
        fun rows(reminders: Collection<ReminderDTO>, people: Map<String, PersonDTO>): List<MessageRow> {
            val out = mutableListOf<MessageRow>()
            for (r in reminders) {
                for (d in r.deliveries) {
                    if (d.state == "CANCELLED") continue
                    // Failed outbound attempts are dropped before everything below. They never
                    // count toward READ, DELIVERED or SENT, or toward the at/sentAt fallbacks. If
                    // a delivery's only outbound failed and it has no sentAt, it falls through to
                    // WAITING or QUEUED unless its own state is FAILED.
                    val outbound = d.outboundMessages.filter { it.status != "FAILED" }
                    // Branch order is the precedence. A FAILED delivery shows NOT_DELIVERED even
                    // with a read receipt, and READ outranks DELIVERED, which outranks SENT.
                    val status = when {
                        d.state == "FAILED" -> Status.NOT_DELIVERED
                        outbound.any { it.readAt != null } -> Status.READ
                        outbound.any { it.deliveredAt != null } -> Status.DELIVERED
                        // Any send counts as SENT, whether or not delivery.sentAt
                        // has been written yet.
                        d.sentAt != null || outbound.isNotEmpty() -> Status.SENT
                        // HELD with nothing sent yet is shown as waiting.
                        d.state == "HELD" -> Status.WAITING
                        else -> Status.QUEUED
                    }
                    // A missing id yields null here rather than failing.
                    val recipient = people[d.recipientId]
                    // The linked reply = the last inbound in the list.
                    val reply = d.replies.lastOrNull()
                    out += MessageRow(
                        id = d.id,
                        reminderId = r.id,
                        title = if (d.followUp) "${r.title} · follow-up" else r.title,
                        personName = when {
                            // An id missing from people, or a person without a name, shows as
                            // Someone. The owner always shows as Me, whatever the stored name.
                            recipient == null -> "Someone"
                            recipient.isOwner -> "Me"
                            else -> recipient.name ?: "Someone"
                        },
                        at = (d.sentAt
                            ?: outbound.firstOrNull()?.createdAt
                            ?: d.fireAt).toInstant(),
                        status = status,
                        // Failure text only for undelivered or held deliveries.
                        reason = if (status == Status.NOT_DELIVERED || d.state == "HELD")
                            failureReason(d.lastError) else null,
                        reply = reply?.let { replyText(it.text, it.buttonPayload) },
                        replyAt = reply?.receivedAt?.toInstant(),
                        // A queued delivery already past its fire time whose next
                        // attempt is more than a minute later shows the held note
                        // (when there is one), else the plain state label.
                        outcome = d.nextAttemptAt?.toInstant()
                            ?.takeIf {
                                // The comparison is strict. With fireAt 09:00 and now 09:30, a
                                // nextAttemptAt of 09:01:30 shows the held note, while 09:01:00 or
                                // 09:00:45 shows the state label. A fireAt still in the future
                                // never shows the note.
                                status == Status.QUEUED &&
                                    d.fireAt.toInstant() <= Instant.now() &&
                                    it > d.fireAt.toInstant().plusSeconds(60)
                            }
                            ?.let { Grouping.heldNote(it) }
                            ?: stateLabel(d.state),
                        recipientId = d.recipientId,
                        fireAt = d.fireAt.toInstant(),
                        sentAt = d.sentAt?.toInstant()
                            ?: outbound.firstOrNull()?.createdAt?.toInstant(),
                        deliveredAt = outbound.firstNotNullOfOrNull { it.deliveredAt }?.toInstant(),
                        readAt = outbound.firstNotNullOfOrNull { it.readAt }?.toInstant(),
                        replies = d.replies.map { it.receivedAt.toInstant() to replyText(it.text, it.buttonPayload) },
                        toMe = recipient?.isOwner == true,
                    )
                }
            }
            // Kotlin's sort is stable, so rows with equal timestamps keep reminder-then-delivery
            // input order. Rows from all reminders are interleaved by time, not grouped by
            // reminder.
            out.sortByDescending { it.at }
            return out
        }

        /** A quick-reply payload is shown by its meaning, not its internal key. */
        fun replyText(text: String?, payload: String?): String = when {
            // Known payload prefixes win over text, so a button reply reads as its meaning even
            // when text is present. Text wins over an unrecognised payload. If both are null, the
            // result is an empty string.
            payload?.startsWith("done:") == true -> "Done"
            payload?.startsWith("snooze1h:") == true -> "Snooze 1 hour"
            payload?.startsWith("snoozetmr:") == true -> "Snooze to tomorrow"
            text != null -> text
            else -> payload ?: ""
        }

        /** User-facing label for a delivery state; unknown states are
         *  lowercased with the first letter capitalised. */
        fun stateLabel(state: String): String = when (state) {
            "SENT" -> "Sent, no reply yet"
            "DONE" -> "Done"
            "MISSED" -> "Not confirmed"
            "FAILED" -> "Not delivered"
            "SNOOZED" -> "Snoozed"
            "HELD" -> "Waiting"
            "SCHEDULED" -> "Queued"
            else -> state.lowercase().replaceFirstChar { it.uppercase() }
        }

        /** Shaped, human failure copy. */
        fun failureReason(raw: String?): String = when {
            // A null error still yields copy, because reason is built for every NOT_DELIVERED or
            // HELD row. The first matching check wins. Unmatched text is cut to 120 characters.
            raw == null -> "WhatsApp did not accept it."
            raw.contains("131042") -> "WhatsApp's payment method for the business is not set up or has failed."
            raw.contains("131026") || raw.contains("131047") -> "This number cannot receive messages from businesses right now."
            raw.contains("131049") -> "WhatsApp is limiting messages to this person for now."
            raw.contains("NO_BALANCE") -> "No reminders left to send; waiting for more."
            raw.contains("131030") -> "This number is not in the allowed list (test number)."
            else -> raw.take(120)
        }

        /**
         * True when [at] falls within the window anchored at today: today plus
         * the [WINDOW_DAYS]-1 days before it. "now" and [zone] are injectable
         * for deterministic tests.
         */
        fun inWindow(
            at: Instant,
            now: Instant = Instant.now(),
            zone: ZoneId = ZoneId.systemDefault(),
        ): Boolean {
            // With WINDOW_DAYS = 3 and today D, start is D-2. Anything on D-2 or later counts,
            // including future instants, since there is no upper bound. Days are taken in zone, so
            // an instant near midnight can fall in or out depending on zone.
            val today = now.atZone(zone).toLocalDate()
            val start = today.minusDays(WINDOW_DAYS.toLong() - 1)
            return !at.atZone(zone).toLocalDate().isBefore(start)
        }

        /** Case-insensitive multi-word AND search over person, title, reply,
         *  status and outcome. */
        fun matches(row: MessageRow, query: String): Boolean {
            // Blank or whitespace-only queries match every row. The empty token that leading
            // whitespace produces is dropped. Each word is a substring test, and the joined fields
            // are separated by spaces, so no word can match across two fields.
            val words = query.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
            if (words.isEmpty()) return true
            val hay = listOf(row.personName, row.title, row.reply ?: "", row.status.label, row.outcome)
                .joinToString(" ").lowercase()
            return words.all { hay.contains(it) }
        }

        /** True when the row's timestamp falls on [day] in [zone]. */
        fun onDay(row: MessageRow, day: LocalDate, zone: ZoneId = ZoneId.systemDefault()) =
            row.at.atZone(zone).toLocalDate() == day

        /** Smart-filter pill predicates; an unknown filter keeps every row. */
        fun filtered(rows: List<MessageRow>, filter: String): List<MessageRow> = when (filter) {
            "awaiting" -> rows.filter { it.reply == null && it.status in setOf(Status.SENT, Status.DELIVERED, Status.READ) }
            "replied" -> rows.filter { it.reply != null }
            "undelivered" -> rows.filter { it.status == Status.NOT_DELIVERED }
            else -> rows
        }

        /**
         * "Nudge them" is shown only where it can act: the reminder is open,
         * the recipient is someone else, and the delivery was sent and is
         * still awaiting a reply.
         */
        fun canNudge(row: MessageRow, reminderOpen: Boolean, isOwner: Boolean): Boolean =
            reminderOpen && !isOwner && row.reply == null &&
                row.status in setOf(Status.SENT, Status.DELIVERED, Status.READ)
    }
}
