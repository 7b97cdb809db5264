// A stand-in for the Ingat server, for tests and local runs (not the real server): the work on
// reminders, people and accounts. Sending on WhatsApp is not rebuilt: a delivery whose fire time
// has passed counts as sent.
package stubs.server

import com.weldebex.ingat.net.DeliveryDTO
import com.weldebex.ingat.net.InboundDTO
import com.weldebex.ingat.net.OutboundDTO
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.RecipientRef
import com.weldebex.ingat.net.ReminderDTO
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull

/** An error answer: its status and the message the app shows. */
class Http(val code: Int, message: String) : Exception(message)

fun fail(code: Int, message: String): Nothing = throw Http(code, message)
fun bad(message: String): Nothing = fail(400, message)
fun newId(prefix: String) = prefix + "_" + UUID.randomUUID().toString().replace("-", "").take(10)

// ---- Reading JSON patch values ------------------------------------------------

fun JsonElement.str(): String? = when {
    this is JsonNull -> null
    this is JsonPrimitive && isString -> content
    else -> bad("Expected text, got $this")
}
fun JsonElement.int(): Int = (this as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull ?: bad("Expected a number, got $this")
fun JsonElement.bool(): Boolean = (this as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull ?: bad("Expected true or false, got $this")
fun JsonElement.strs(): List<String> = (this as? JsonArray)?.map { it.str() ?: bad("Expected text") } ?: bad("Expected a list, got $this")
fun JsonElement.ints(): List<Int> = (this as? JsonArray)?.map { it.int() } ?: bad("Expected a list of numbers, got $this")

fun instant(s: String?): Instant = runCatching { Instant.parse(s) }.getOrNull() ?: bad("Not a time: $s")
fun zone(s: String?): ZoneId = runCatching { ZoneId.of(s) }.getOrNull() ?: bad("Not a time zone: $s")
fun minuteOfDay(v: Int) = v.takeIf { it in 0..1439 } ?: bad("A minute of the day is 0 to 1439, not $v")
fun leads(v: List<Int>) = v.takeIf { it.size in 1..5 && it.all { m -> m >= 0 } } ?: bad("Give one to five lead times.")

// ---- Repeat rules (logic/RepeatChoice.kt: FREQ=DAILY|WEEKLY|MONTHLY|YEARLY, BYDAY, INTERVAL) ------

private val weekDays = mapOf(
    "MO" to DayOfWeek.MONDAY, "TU" to DayOfWeek.TUESDAY, "WE" to DayOfWeek.WEDNESDAY, "TH" to DayOfWeek.THURSDAY,
    "FR" to DayOfWeek.FRIDAY, "SA" to DayOfWeek.SATURDAY, "SU" to DayOfWeek.SUNDAY,
)

/** The occurrence after [due] by [rule], counted in [zone] so that the time of day stays. */
fun nextDue(due: Instant, rule: String, zone: ZoneId): Instant {
    val parts = rule.split(';').associate { it.substringBefore('=') to it.substringAfter('=', "") }
    val n = parts["INTERVAL"]?.let { it.toLongOrNull() ?: bad("Bad repeat rule: $rule") } ?: 1L
    val t = due.atZone(zone)
    val next = when (parts["FREQ"]) {
        "DAILY" -> t.plusDays(n)
        "WEEKLY" -> parts["BYDAY"]?.let { list ->
            val on = list.split(',').map { weekDays[it] ?: bad("Bad repeat rule: $rule") }.toSet()
            generateSequence(t.plusDays(1)) { it.plusDays(1) }.first { it.dayOfWeek in on }
        } ?: t.plusWeeks(n)
        "MONTHLY" -> t.plusMonths(n)
        "YEARLY" -> t.plusYears(n)
        else -> bad("Bad repeat rule: $rule")
    }
    return next.toInstant()
}

fun checkRule(rule: String?) { if (rule != null) nextDue(Instant.EPOCH, rule, ZoneOffset.UTC) }

// ---- Deliveries -------------------------------------------------------------------

fun DeliveryDTO.pending() = state == "SCHEDULED" || state == "HELD"
fun List<DeliveryDTO>.cancelled(which: (DeliveryDTO) -> Boolean = { true }) =
    map { if (it.pending() && which(it)) it.copy(state = "CANCELLED") else it }

fun Account.livePerson(id: String) = people.firstOrNull { it.id == id && it.deletedAt == null }
fun Account.person(id: String) = livePerson(id) ?: fail(404, "No such person: $id")
fun Account.group(id: String) = groups.firstOrNull { it.id == id && it.deletedAt == null } ?: fail(404, "No such group: $id")
fun Account.reminder(id: String) = reminders.firstOrNull { it.dto.id == id && it.dto.deletedAt == null } ?: fail(404, "No such reminder: $id")

/**
 * Direct recipients first, then the members of each group not already there, marked with the group's name;
 * with nobody chosen, the owner.
 */
fun Account.refs(recipientIds: List<String>, groupIds: List<String>, old: List<RecipientRef>): List<RecipientRef> {
    val out = LinkedHashMap<String, RecipientRef>()
    fun add(id: String, via: String?) {
        val before = old.firstOrNull { it.recipientId == id }
        out.getOrPut(id) { RecipientRef(id, via, before?.confirmedAt, before?.confirmedVia) }
    }
    if (recipientIds.isEmpty() && groupIds.isEmpty()) owner?.let { add(it.id, null) }
    recipientIds.forEach { add(person(it).id, null) }
    for (gid in groupIds) group(gid).let { g -> g.memberIds.filter { livePerson(it) != null }.forEach { add(it, g.name) } }
    return out.values.toList()
}

/**
 * The deliveries of the reminder's current occurrence: one per unconfirmed recipient and lead
 * time (none for people who stopped, held for people who have not opted in), plus a follow-up
 * when the account asks for one. Early ones whose time had passed before [since] are left out.
 */
fun Account.schedule(r: ReminderDTO, since: Instant): List<DeliveryDTO> {
    val due = Instant.parse(r.dueAt)
    val out = mutableListOf<DeliveryDTO>()
    for (ref in r.recipients) {
        val p = people.first { it.id == ref.recipientId }
        if (p.status == "STOPPED" || ref.confirmedAt != null) continue
        val state = if (p.status == "PENDING") "HELD" else "SCHEDULED"
        for (lead in r.leadTimesMinutes.distinct()) {
            val fire = due.minusSeconds(lead * 60L)
            if (lead == 0 || fire >= since) out += DeliveryDTO(newId("d"), p.id, lead, fire.toString(), state)
        }
        followUpAfterMinutes?.let { out += DeliveryDTO(newId("d"), p.id, 0, due.plusSeconds(it * 60L).toString(), state, followUp = true) }
    }
    return out
}

/** Sends every scheduled delivery whose fire time has passed (a follow-up only if still unconfirmed). */
fun World.tick(now: Instant) {
    for (a in accounts) for (r in a.reminders) {
        if (r.dto.deliveries.none { it.state == "SCHEDULED" && Instant.parse(it.fireAt) <= now }) continue
        r.dto = r.dto.copy(updatedAt = now.toString(), deliveries = r.dto.deliveries.map { d ->
            when {
                d.state != "SCHEDULED" || Instant.parse(d.fireAt) > now -> d
                d.followUp && r.dto.recipients.any { it.recipientId == d.recipientId && it.confirmedAt != null } -> d.copy(state = "CANCELLED")
                else -> d.copy(state = "SENT", sentAt = d.fireAt, outboundMessages = listOf(OutboundDTO(d.fireAt, "SENT")))
            }
        })
    }
}

// ---- Reminders --------------------------------------------------------------------

/** Checks what a reminder must hold: a title, a time, a zone, lead times, a known rule and template. */
fun World.check(r: ReminderDTO) {
    if (r.title.isBlank()) bad("A reminder needs a title.")
    instant(r.dueAt); zone(r.timezone); leads(r.leadTimesMinutes); checkRule(r.repeatRule)
    val key = r.templateKey ?: return
    val t = templates.firstOrNull { it.key == key } ?: bad("Unknown template: $key")
    if (t.status != "APPROVED") bad("The template $key is waiting for WhatsApp's approval.")
    val missing = t.fields.filter { r.variables?.get(it).isNullOrBlank() }
    if (missing.isNotEmpty()) bad("Fill in: ${missing.joinToString()}")
}

fun Account.make(base: ReminderDTO, recipientIds: List<String>, groupIds: List<String>, since: Instant): Reminder {
    val dto = base.copy(recipients = refs(recipientIds, groupIds, emptyList()))
    return Reminder(dto.copy(deliveries = schedule(dto, since)), groupIds)
}

/** Applies the fields of a reminder patch; a new time, lead times or recipients reschedule what is not sent yet. */
fun World.patch(a: Account, r: Reminder, f: JsonObject, now: Instant) {
    var d = r.dto
    var groups = r.groupIds
    var direct: List<String>? = null
    var reschedule = false
    for ((k, v) in f) when (k) {
        "title" -> d = d.copy(title = v.str()?.trim() ?: bad("A reminder needs a title."))
        "notes" -> d = d.copy(notes = v.str())
        "dueAt" -> { d = d.copy(dueAt = instant(v.str()).toString()); reschedule = true }
        "timezone" -> d = d.copy(timezone = v.str() ?: bad("A reminder needs a time zone."))
        "repeatRule" -> d = d.copy(repeatRule = v.str())
        "leadTimesMinutes" -> { d = d.copy(leadTimesMinutes = v.ints()); reschedule = true }
        "templateKey" -> d = d.copy(templateKey = v.str())
        "variables" -> d = d.copy(variables = if (v is JsonNull) null else (v as? JsonObject ?: bad("Expected an object"))
            .mapValues { it.value.str() ?: "" })
        "recipientIds" -> { direct = v.strs(); reschedule = true }
        "groupIds" -> { groups = v.strs(); reschedule = true }
        else -> bad("Unknown reminder field: $k")
    }
    check(d)
    if (direct != null || groups != r.groupIds) {
        d = d.copy(recipients = a.refs(direct ?: d.recipients.filter { it.viaGroup == null }.map { it.recipientId }, groups, d.recipients))
    }
    if (reschedule) d = d.copy(deliveries = d.deliveries.cancelled() + a.schedule(d, now))
    r.dto = d.copy(updatedAt = now.toString())
    r.groupIds = groups
}

/** Moves a repeating reminder to its next occurrence; what was not sent for this one is cancelled. */
fun Account.skip(r: Reminder, now: Instant) {
    val rule = r.dto.repeatRule ?: fail(409, "This reminder does not repeat.")
    val dto = r.dto.copy(
        dueAt = nextDue(Instant.parse(r.dto.dueAt), rule, ZoneId.of(r.dto.timezone)).toString(),
        status = "ACTIVE",
        updatedAt = now.toString(),
        recipients = r.dto.recipients.map { it.copy(confirmedAt = null, confirmedVia = null) },
        deliveries = r.dto.deliveries.cancelled(),
    )
    r.dto = dto.copy(deliveries = dto.deliveries + schedule(dto, now))
}

/** Splits the current occurrence off as a one-off reminder with its unsent deliveries; the series moves on. */
fun Account.detach(r: Reminder, now: Instant): Reminder {
    if (r.dto.repeatRule == null) fail(409, "This reminder does not repeat.")
    val occurrence = Reminder(r.dto.copy(
        id = UUID.randomUUID().toString(), repeatRule = null, createdAt = now.toString(), updatedAt = now.toString(),
        deliveries = r.dto.deliveries.filter { it.pending() },
    ), r.groupIds)
    r.dto = r.dto.copy(deliveries = r.dto.deliveries.filterNot { it.pending() })
    skip(r, now)
    reminders += occurrence
    return occurrence
}

/** A recipient's "done": their sent messages count as confirmed, the rest is cancelled; all done closes it. */
fun Reminder.confirm(pid: String, at: String, via: String) {
    dto = dto.copy(
        updatedAt = at,
        recipients = dto.recipients.map { if (it.recipientId == pid) it.copy(confirmedAt = at, confirmedVia = via) else it },
        deliveries = dto.deliveries.map { d ->
            when {
                d.recipientId != pid -> d
                d.pending() -> d.copy(state = "CANCELLED")
                d.state == "SENT" || d.state == "MISSED" -> d.copy(state = "DONE", ackedAt = at)
                else -> d
            }
        },
    )
    if (dto.recipients.all { it.confirmedAt != null }) dto = dto.copy(status = "DONE")
}

/** Sends one more message now to a recipient who has not confirmed yet. */
fun Account.nudge(r: Reminder, pid: String, now: Instant) {
    val ref = r.dto.recipients.firstOrNull { it.recipientId == pid } ?: fail(404, "This person is not on the reminder.")
    if (r.dto.status != "ACTIVE") fail(409, "This reminder is closed.")
    if (ref.confirmedAt != null) fail(409, "They already said it's done.")
    if (people.first { it.id == pid }.status != "ACTIVE") fail(409, "They can't be messaged until they opt in.")
    val t = now.toString()
    val d = DeliveryDTO(newId("d"), pid, 0, t, "SENT", sentAt = t, followUp = true, outboundMessages = listOf(OutboundDTO(t, "SENT")))
    r.dto = r.dto.copy(updatedAt = t, deliveries = r.dto.deliveries + d)
}

fun Reminder.close(now: Instant) {
    if (dto.status == "DONE") return
    dto = dto.copy(status = "DONE", updatedAt = now.toString(), deliveries = dto.deliveries.cancelled())
}

fun Reminder.delete(now: Instant) {
    dto = dto.copy(deletedAt = now.toString(), updatedAt = now.toString(), deliveries = dto.deliveries.cancelled())
}

// ---- People -----------------------------------------------------------------------

/** Sets the given person fields; a number already held by someone else is a conflict. */
fun Account.patch(p: PersonDTO, f: JsonObject, now: Instant): PersonDTO {
    var q = p
    for ((k, v) in f) q = when (k) {
        "name" -> q.copy(name = v.str()?.trim()?.ifEmpty { null } ?: bad("Give this person a name."))
        "aliases" -> q.copy(aliases = v.strs())
        "waNumber" -> q.copy(waNumber = number(v.str(), p.id))
        "email" -> q.copy(email = v.str())
        "avatar" -> q.copy(avatar = v.str())
        "language" -> q.copy(language = v.str() ?: bad("Give a language."))
        "leadTimesMinutes" -> q.copy(leadTimesMinutes = v.ints())
        "quietStartMinute" -> q.copy(quietStartMinute = minuteOfDay(v.int()))
        "quietEndMinute" -> q.copy(quietEndMinute = minuteOfDay(v.int()))
        "canCreate" -> q.copy(canCreate = v.bool())
        "escalateToOwner" -> q.copy(escalateToOwner = v.bool())
        "id", "requireOptIn" -> q
        else -> bad("Unknown person field: $k")
    }
    return q.copy(updatedAt = now.toString())
}

fun Account.number(n: String?, self: String): String {
    val digits = n?.filter { it.isDigit() }?.takeIf { it.length >= 8 } ?: bad("Enter a WhatsApp number.")
    if (people.any { it.id != self && it.deletedAt == null && it.waNumber.filter { c -> c.isDigit() } == digits }) {
        fail(409, "Someone else here already has the number $n.")
    }
    return n
}

/** Turns a person's held deliveries into scheduled ones once they have opted in. */
fun Account.release(pid: String, now: Instant) {
    for (r in reminders) if (r.dto.deliveries.any { it.recipientId == pid && it.state == "HELD" }) {
        r.dto = r.dto.copy(updatedAt = now.toString(), deliveries = r.dto.deliveries.map {
            if (it.recipientId == pid && it.state == "HELD") it.copy(state = "SCHEDULED") else it
        })
    }
}

// ---- Seed outcomes ----------------------------------------------------------------

fun World.plant(a: Account, s: SeedReminder, now: Instant) {
    val base = ReminderDTO(
        id = s.id, title = s.title, notes = s.notes, dueAt = s.dueAt, timezone = a.timezone, repeatRule = s.repeatRule,
        source = "APP", status = "ACTIVE", calendarKind = "ICLOUD", templateKey = s.templateKey, variables = s.variables,
        leadTimesMinutes = s.leadTimesMinutes, createdAt = s.createdAt, updatedAt = s.createdAt,
    )
    check(base)
    a.reminders += a.make(base, s.recipientIds, s.groupIds, Instant.parse(s.createdAt))
}

fun World.settle(a: Account, s: SeedReminder) {
    val r = a.reminders.first { it.dto.id == s.id }
    for ((pid, outcome) in s.outcomes) {
        val kind = outcome.substringBefore(':')
        val arg = outcome.substringAfter(':', "")
        var doneAt: String? = null
        r.dto = r.dto.copy(deliveries = r.dto.deliveries.map { d ->
            val sent = d.sentAt
            if (d.recipientId != pid || d.state != "SENT" || sent == null) return@map d
            val at = Instant.parse(sent).plusSeconds(600).toString()
            val seen = listOf(OutboundDTO(sent, "READ", deliveredAt = sent, readAt = at))
            when (kind) {
                "DONE" -> d.copy(outboundMessages = seen, replies = listOf(InboundDTO(at, buttonPayload = "done:${d.id}"))).also { doneAt = at }
                "MISSED" -> d.copy(state = "MISSED", outboundMessages = listOf(OutboundDTO(sent, "DELIVERED", deliveredAt = sent)))
                "READ" -> d.copy(outboundMessages = seen)
                "REPLY" -> d.copy(outboundMessages = seen, replies = listOf(InboundDTO(at, text = arg)))
                "FAILED" -> d.copy(state = "FAILED", lastError = arg, outboundMessages = listOf(OutboundDTO(sent, "FAILED")))
                else -> error("Unknown seed outcome: $outcome")
            }
        })
        doneAt?.let { r.confirm(pid, it, "WHATSAPP") }
    }
}

fun LocalDate.startIn(zone: ZoneId): Instant = atStartOfDay(zone).toInstant()
