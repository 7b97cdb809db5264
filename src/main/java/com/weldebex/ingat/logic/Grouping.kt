package com.weldebex.ingat.logic

import com.weldebex.ingat.net.DeliveryDTO
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Presentation helpers for the list and detail screens: pure functions of the
 * reminders, deliveries and people the app was given. Kept dependency-free - no
 * Compose, no android.
 */
object Grouping {

    private fun toInstant(s: String): Instant = s.toInstant()

    // Calendar day of an instant in the given zone.
    private fun day(instant: Instant, zone: ZoneId): LocalDate =
        instant.atZone(zone).toLocalDate()

    // ---- next-send -----------------------------------------------------------

    /**
     * Earliest upcoming `fire_at` among nudges not yet sent (SCHEDULED or HELD),
     * else null.
     */
    fun nextSendAt(deliveries: List<DeliveryDTO>, now: Instant = Instant.now()): Instant? {
        // Strictly after now, so a fire_at equal to now is not upcoming. An empty list gives null.
        return deliveries
            .filter { (it.state == "SCHEDULED" || it.state == "HELD") && toInstant(it.fireAt) > now }
            .minOfOrNull { toInstant(it.fireAt) }
    }

    // ---- earlyNudge annotation -------------------------------------------------

    /** One early, unsent nudge - the inline "+Nm" row. */
    data class EarlySend(val leadTimeMinutes: Int, val fireAt: Instant)

    /**
     * Early nudges for the detail: unsent, with a lead time, firing after now and
     * strictly before `due_at`'s day, one per distinct time, time-ordered.
     */
    fun earlySends(
        dueAt: Instant,
        deliveries: List<DeliveryDTO>,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<EarlySend> {
        val mates: List<EarlySend> = deliveries
            .filter { (it.state == "SCHEDULED" || it.state == "HELD") && it.leadTimeMinutes > 0 }
            .map { EarlySend(it.leadTimeMinutes, toInstant(it.fireAt)) }

        /**
         * Days are compared in zone, so a nudge at 23.00 the evening before due counts, but one at
         * 08.00 on the due day does not. sortedBy is stable, so distinctBy keeps the first-listed
         * delivery among equal fire times.
         */
        return mates
            .filter { it.fireAt > now && day(it.fireAt, zone) < day(dueAt, zone) }
            .sortedBy { it.fireAt }
            .distinctBy { it.fireAt }
    }

    // ---- list date ---------------------------------------------------------------

    /**
     * The one date the list shows: the next-send if it is later than `due_at`, else
     * `due_at`.
     */
    fun listDate(
        dueAt: Instant,
        deliveries: List<DeliveryDTO>,
        now: Instant = Instant.now(),
    ): Instant {
        val send = nextSendAt(deliveries, now)
        // On a tie, due_at wins.
        return if (send != null && send > dueAt) send else dueAt
    }

    // ---- today --------------------------------------------------------------------

    /** Which Today window a reminder falls in. */
    enum class TodayBucket { QUEUE, OVERDUE }

    /**
     * The Today window a reminder falls in, or null when Today says nothing about it.
     *
     *  - No non-cancelled delivery today: `due_at` decides - null if it is not
     *    today, QUEUE if still ahead, else OVERDUE.
     *  - Deliveries today but none SCHEDULED, HELD, SENT or MISSED: null.
     *  - Otherwise OVERDUE when one is MISSED, or SENT with `due_at` passed; else QUEUE.
     */
    fun todayBucket(
        dueAt: Instant,
        deliveries: List<DeliveryDTO>,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): TodayBucket? {
        val today = day(now, zone)
        val mates: List<DeliveryDTO> = deliveries
            .filter { it.state != "CANCELLED" && day(toInstant(it.sentAt ?: it.fireAt), zone) == today }

        if (mates.isEmpty()) {
            return when {
                day(dueAt, zone) != today -> null
                // A due_at exactly at now still counts as ahead.
                dueAt >= now              -> TodayBucket.QUEUE
                else                      -> TodayBucket.OVERDUE
            }
        }

        // Only pending or already-sent deliveries place a reminder in Today.
        val live: List<DeliveryDTO> = mates.filter {
            // SNOOZED, DONE, FAILED and any other state are left out here. So a reminder whose
            // only deliveries today are, say, DONE gets null below, not the due_at fallback above.
            it.state == "SCHEDULED" || it.state == "HELD" ||
                it.state == "SENT" || it.state == "MISSED"
        }
        if (live.isEmpty()) {
            return null
        }

        return when {
            // MISSED outranks SENT. SENT makes it overdue only once due_at is strictly past, so
            // due_at equal to now stays in QUEUE.
            live.any { it.state == "MISSED" } -> TodayBucket.OVERDUE
            live.any { it.state == "SENT" && dueAt < now } -> TodayBucket.OVERDUE
            else -> TodayBucket.QUEUE
        }
    }

    /**
     * When a held nudge will go: among SCHEDULED nudges whose fire time has passed,
     * the earliest `next_attempt_at` that lies more than a minute past its `fire_at`
     * and still in the future. Null when there is none.
     */
    fun heldUntil(deliveries: List<DeliveryDTO>, now: Instant = Instant.now()): Instant? {
        val mates: List<DeliveryDTO> =
            deliveries.filter { it.state == "SCHEDULED" && toInstant(it.fireAt) <= now }
        val effective: List<Instant> = mates.mapNotNull { d ->
            val wake = d.nextAttemptAt?.let { toInstant(it) }
            // A next_attempt_at within 60 s of fire_at is not counted. Fire 09.00.00 with next
            // attempt 09.00.45 is ignored; next attempt 07.00 the next day counts.
            wake?.takeIf { it > toInstant(d.fireAt).plusSeconds(60) && it > now }
        }
        return effective.minOrNull()
    }

    /**
     * The note for a held nudge: when it goes, with "tomorrow" or a date when that
     * is not today.
     */
    fun heldNote(until: Instant, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): String {
        val t = until.atZone(zone)
        val today = now.atZone(zone).toLocalDate()
        val word = when (t.toLocalDate()) {
            today               -> ""
            today.plusDays(1)   -> "tomorrow "
            else                -> "${t.format(DateTimeFormatter.ofPattern("EEE d MMM"))} "
        }
        // 24-hour with a dot, for example 21.30.
        val hhmm = t.format(DateTimeFormatter.ofPattern("HH.mm"))
        return "Waiting for quiet hours to end · goes $word$hhmm"
    }

    // ---- list row: who line ------------------------------------------------------

    /**
     * The list's who line over the known non-owner recipients: when all of them came
     * through one and the same group it collapses to "<Group> · <n> people";
     * otherwise up to three names joined, with a "+n" for the rest.
     */
    fun whoLine(r: ReminderDTO, people: Map<String, PersonDTO>): String {
        // Unknown ids give null, which is not false, so they drop out along with owners.
        val refs = r.recipients.filter { (people[it.recipientId]?.isOwner == false) }
        if (refs.isEmpty()) return ""

        val groups = refs.mapNotNull { it.viaGroup }.toSet()
        // groups.size == 1 alone is not enough, because direct recipients add nothing to groups.
        // One group mixed with directs falls through to names. Four refs all via "Team" give "Team
        // · 4 people".
        if (groups.size == 1 && refs.all { it.viaGroup != null }) {
            val g = groups.first()
            return "$g · ${refs.size} ${Tr.t(if (refs.size == 1) "person" else "people")}"
        }

        val directs: List<String> = refs.mapNotNull { people[it.recipientId]?.name }
        val joined = directs.take(3).joinToString(", ")
        // Five names give "A, B, C +2".
        val more = if (directs.size > 3) " +${directs.size - 3}" else ""
        return joined + more
    }

    // ---- meeting line ---------------------------------------------------------------

    /**
     * Split a title into (base, room) at the first ` · `. A title without it stays
     * whole: base is the title, room null.
     */
    fun meetingParts(title: String): Pair<String, String?> {
        val sep = title.indexOf(" · ")
        // +3 skips the three-character separator. Only the first one splits: "A · B · C" gives
        // ("A", "B · C"), and a trailing separator leaves an empty room.
        return if (sep < 0) title to null
        else title.substring(0, sep) to title.substring(sep + 3)
    }

    // ---- detail: sends line ------------------------------------------------------------

    /**
     * The last three non-cancelled deliveries for one recipient, oldest to newest,
     * each as its time (with weekday when not today) and a state word. A follow-up
     * that is still queued shows as "again".
     */
    fun sendsLine(
        recipientId: String,
        r: ReminderDTO,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): String {
        val hhmm = DateTimeFormatter.ofPattern("HH.mm")
        val weekDayHhmm = DateTimeFormatter.ofPattern("EEE HH.mm")
        val mates: List<DeliveryDTO> =
            r.deliveries.filter { it.recipientId == recipientId && it.state != "CANCELLED" }
        // Ordered by fireAt as held, even though the stamp shows sentAt when present. takeLast
        // keeps the newest three.
        return mates.sortedBy { it.fireAt }
            .takeLast(3)
            .joinToString(" · ") { d ->
                val t = toInstant(d.sentAt ?: d.fireAt).atZone(zone)
                val stamp = t.format(if (t.toLocalDate() == now.atZone(zone).toLocalDate()) hhmm else weekDayHhmm)
                val word = when (d.state) {
                    "SENT"      -> "sent"
                    "MISSED"    -> "no reply"
                    "SCHEDULED" -> if (d.followUp) "again" else "queued"
                    "HELD"      -> "waiting"
                    "SNOOZED"   -> "snoozed"
                    "DONE"      -> "done"
                    "FAILED"    -> "failed"
                    else        -> d.state.lowercase()
                }
                "$stamp ${Tr.t(word)}"
            }
    }

    /**
     * The header's next line: "today 09.00", "tomorrow 09.00", or "Sat 14 Jun 10.00".
     */
    fun nextLabel(at: Instant, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): String {
        val t = at.atZone(zone)
        val today = now.atZone(zone).toLocalDate()
        val hhmm = t.format(DateTimeFormatter.ofPattern("HH.mm"))
        return when (t.toLocalDate()) {
            today             -> "${Tr.t("today")} $hhmm"
            today.plusDays(1) -> "${Tr.t("tomorrow")} $hhmm"
            else              -> t.format(DateTimeFormatter.ofPattern("EEE d MMM HH.mm"))
        }
    }

    // ---- people / upcoming queues ------------------------------------------------------

    /**
     * Items dated tomorrow or later, sorted by [date] and grouped by day in that order.
     */
    fun <T> upcomingByDay(
        items: List<T>,
        date: (T) -> Instant,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): List<Pair<LocalDate, List<T>>> {
        val tomorrow = day(now, zone).plusDays(1)
        // Today and earlier are dropped. groupBy keeps first-seen order, so days come out
        // ascending.
        return items
            .filter { day(date(it), zone) >= tomorrow }
            .sortedBy { date(it) }
            .groupBy { day(date(it), zone) }
            .toList()
    }

    /**
     * The people screen's starting recents: direct recipients of the most recently
     * updated, undeleted reminders that are still active people, then the other
     * active people a-z, up to [limit]. Owners and STOPPED people are left out.
     */
    fun recentPeople(
        reminders: Collection<ReminderDTO>,
        people: Map<String, PersonDTO>,
        limit: Int = 6,
    ): List<PersonDTO> {
        val active = people.values
            .filter { !it.isOwner && it.status != "STOPPED" }
        val recentIds = mutableListOf<String>()
        val sorted = reminders.filter { it.deletedAt == null }
            .sortedByDescending { it.updatedAt }
        for (r in sorted) {
            r.recipients.forEach { ref ->
                if (ref.viaGroup == null && active.any { it.id == ref.recipientId } && recentIds.none { it == ref.recipientId }) {
                    recentIds.add(ref.recipientId)
                }
            }
            // Checked only after a whole reminder, so recentIds can pass limit; the final take
            // trims it.
            if (recentIds.size >= limit) break
        }
        val recent: MutableList<PersonDTO> =
            recentIds.mapNotNull { id -> active.find { it.id == id } }.toMutableList()
        // The a-z fill ignores case.
        active.sortedBy { it.name.lowercase() }.forEach { p ->
            if (recent.size < limit && recent.none { it.id == p.id }) recent.add(p)
        }
        // Needed because recent can exceed limit when recentIds did.
        return recent.take(limit)
    }
}
