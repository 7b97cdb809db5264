// A stand-in for the Ingat server, for tests and local runs (not the real server): reports, admin
// figures, PDFs and CSV, all counted from the stand-in's state.
package stubs.server

import com.weldebex.ingat.net.AccountDTO
import com.weldebex.ingat.net.AdminAccountDTO
import com.weldebex.ingat.net.AdminAccountDetailDTO
import com.weldebex.ingat.net.AdminDevice
import com.weldebex.ingat.net.AdminLastPayment
import com.weldebex.ingat.net.AdminMonth
import com.weldebex.ingat.net.AdminOrderDTO
import com.weldebex.ingat.net.AdminOrdersDTO
import com.weldebex.ingat.net.AdminOutcomes
import com.weldebex.ingat.net.AdminOverviewDTO
import com.weldebex.ingat.net.AdminSupportDTO
import com.weldebex.ingat.net.AdminTotals
import com.weldebex.ingat.net.DeliveryDTO
import com.weldebex.ingat.net.DeliveryDayDTO
import com.weldebex.ingat.net.DeliveryHealthDTO
import com.weldebex.ingat.net.DeliveryReasonDTO
import com.weldebex.ingat.net.MonthlyReportDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.ReportDay
import com.weldebex.ingat.net.ReportMessages
import com.weldebex.ingat.net.ReportPerson
import com.weldebex.ingat.net.ReportReminders
import com.weldebex.ingat.net.SupportDTO
import com.weldebex.ingat.net.UsageDTO
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

/** One message that went out (or failed), with its reminder. */
class Msg(val r: ReminderDTO, val d: DeliveryDTO, val at: Instant) {
    val failed get() = d.state == "FAILED"
}

/** What came of a reminder for one recipient whose first message went out at [at]. */
class Outcome(val personId: String, val at: Instant, val kind: String)

class Tally(list: List<Outcome>) {
    val sent = list.size
    val confirmed = list.count { it.kind == "confirmed" }
    val snoozed = list.count { it.kind == "snoozed" }
    val missed = list.count { it.kind == "missed" }
    val undelivered = list.count { it.kind == "undelivered" }
    val waiting = sent - confirmed - snoozed - missed - undelivered
}

fun Account.sent(from: Instant, to: Instant): List<Msg> = reminders.flatMap { r ->
    r.dto.deliveries.mapNotNull { d -> d.sentAt?.let { Instant.parse(it) }?.takeIf { it >= from && it < to }?.let { Msg(r.dto, d, it) } }
}

fun Account.outcomes(from: Instant, to: Instant): List<Outcome> = reminders.flatMap { r ->
    r.dto.deliveries.filter { it.sentAt != null }.groupBy { it.recipientId }.mapNotNull { (pid, ds) ->
        val first = ds.minOf { Instant.parse(it.sentAt) }
        val kind = when {
            ds.any { it.state == "DONE" } -> "confirmed"
            ds.any { it.state == "SNOOZED" } -> "snoozed"
            ds.any { it.state == "MISSED" } -> "missed"
            ds.all { it.state == "FAILED" } -> "undelivered"
            else -> "waiting"
        }
        Outcome(pid, first, kind).takeIf { first >= from && first < to }
    }
}

fun YearMonth.span(zone: ZoneId) = atDay(1).startIn(zone) to plusMonths(1).atDay(1).startIn(zone)
fun month(s: String?): YearMonth = runCatching { YearMonth.parse(s) }.getOrNull() ?: bad("Not a month (yyyy-MM): $s")
private val ALL = Instant.EPOCH to Instant.parse("9999-01-01T00:00:00Z")

fun World.dto(a: Account) = AccountDTO(
    id = a.id, name = a.name, plan = a.plan, language = a.language, timezone = a.timezone, requireOptIn = a.requireOptIn,
    monthlyQuota = price(a.plan)?.includedPerMonth ?: 0, reminderBalance = a.reminderBalance, planEndsAt = a.planEndsAt,
    isAdmin = a.isAdmin, agendaMode = a.agendaMode, agendaTimeMinute = a.agendaTimeMinute, agendaLeadMinutes = a.agendaLeadMinutes,
    discount = a.discount, followUpAfterMinutes = a.followUpAfterMinutes, agendaInviteAttendees = a.agendaInviteAttendees,
    defaultLeadTimesMinutes = a.defaultLeadTimesMinutes,
)

fun World.usage(a: Account, now: Instant): UsageDTO {
    val zone = zone(a.timezone)
    val (from, to) = YearMonth.from(now.atZone(zone)).span(zone)
    val used = a.sent(from, to).count { !it.failed }
    val included = price(a.plan)?.includedPerMonth ?: 0
    return UsageDTO(
        plan = a.plan, includedPerMonth = included, usedThisMonth = used, balance = a.reminderBalance,
        available = maxOf(0, included - used) + a.reminderBalance, planEndsAt = a.planEndsAt,
        planActive = a.planEndsAt?.let { Instant.parse(it) > now } ?: true,
    )
}

fun World.monthly(a: Account, month: YearMonth, now: Instant): MonthlyReportDTO {
    val zone = zone(a.timezone)
    val (from, to) = month.span(zone)
    val msgs = a.sent(from, to)
    val ok = msgs.filterNot { it.failed }
    val outs = a.outcomes(from, to)
    val all = Tally(outs)
    return MonthlyReportDTO(
        month = month.toString(),
        timezone = a.timezone,
        messages = ReportMessages(
            sent = ok.size,
            delivered = ok.count { m -> m.d.outboundMessages.any { it.deliveredAt != null } },
            read = ok.count { m -> m.d.outboundMessages.any { it.readAt != null } },
            failed = msgs.size - ok.size,
            byTemplate = ok.groupingBy { it.r.templateKey ?: "task" }.eachCount(),
        ),
        reminders = ReportReminders(
            created = a.reminders.count { Instant.parse(it.dto.createdAt).let { t -> t >= from && t < to } },
            sent = all.sent, confirmed = all.confirmed, snoozed = all.snoozed, missed = all.missed,
            undelivered = all.undelivered, waiting = all.waiting,
        ),
        people = outs.groupBy { it.personId }.map { (pid, list) ->
            val t = Tally(list)
            ReportPerson(pid, a.people.first { it.id == pid }.name, t.sent, t.confirmed, t.snoozed, t.missed, t.undelivered)
        }.sortedByDescending { it.sent },
        days = outs.groupBy { LocalDate.ofInstant(it.at, zone) }.toSortedMap().map { (day, list) ->
            val t = Tally(list)
            ReportDay(day.toString(), t.sent, t.confirmed, t.missed, t.undelivered)
        },
        usage = usage(a, now),
    )
}

// ---- Admin (figures in UTC) -------------------------------------------------------------------

fun Account.admin() { if (!isAdmin) fail(403, "Only the admin account can do this.") }

fun World.row(a: Account, now: Instant): AdminAccountDTO {
    val (from, to) = YearMonth.from(now.atZone(ZoneOffset.UTC)).span(ZoneOffset.UTC)
    val month = a.sent(from, to)
    val ever = a.sent(ALL.first, ALL.second)
    return AdminAccountDTO(
        id = a.id, name = a.name, ownerName = a.owner?.name, ownerNumber = a.owner?.waNumber, email = a.email,
        plan = a.plan, status = a.status, sandbox = a.sandbox, isAdmin = a.isAdmin, createdAt = a.createdAt,
        planEndsAt = a.planEndsAt, reminderBalance = a.reminderBalance, monthlyQuota = price(a.plan)?.includedPerMonth ?: 0,
        remindersUsed = month.count { !it.failed }, devices = a.devices.count { !it.revoked },
        lastSeenAt = a.devices.mapNotNull { it.lastSeenAt }.maxByOrNull { Instant.parse(it) },
        people = a.people.count { it.deletedAt == null && !it.isOwner },
        reminders = a.reminders.count { it.dto.deletedAt == null },
        messagesThisMonth = month.count { !it.failed }, messagesAllTime = ever.count { !it.failed },
        failedThisMonth = month.count { it.failed }, lastMessageAt = ever.maxByOrNull { it.at }?.at?.toString(),
    )
}

/** Every account counts in the totals; only accounts with a device (connected) are listed. */
fun World.overview(now: Instant): AdminOverviewDTO {
    val rows = accounts.map { row(it, now) }
    return AdminOverviewDTO(
        generatedAt = now.toString(),
        month = YearMonth.from(now.atZone(ZoneOffset.UTC)).toString(),
        totals = AdminTotals(
            accounts = rows.size, activeThisMonth = rows.count { it.messagesThisMonth > 0 },
            messagesThisMonth = rows.sumOf { it.messagesThisMonth }, messagesAllTime = rows.sumOf { it.messagesAllTime },
            failedThisMonth = rows.sumOf { it.failedThisMonth },
            openQuestions = accounts.sumOf { a -> a.questions.count { it.status == "OPEN" } },
        ),
        accounts = rows.filter { it.devices > 0 }.sortedBy { it.name.lowercase() },
    )
}

fun World.detail(a: Account, now: Instant): AdminAccountDetailDTO {
    val r = row(a, now)
    val thisMonth = YearMonth.from(now.atZone(ZoneOffset.UTC))
    val (from, to) = thisMonth.span(ZoneOffset.UTC)
    val outs = Tally(a.outcomes(from, to))
    val paid = orders.filter { it.accountId == a.id && it.status == "PAID" }
    val last = paid.maxByOrNull { it.paidAt ?: it.createdAt }
    return AdminAccountDetailDTO(
        id = r.id, name = r.name, ownerName = r.ownerName, ownerNumber = r.ownerNumber, email = r.email, plan = r.plan,
        status = r.status, sandbox = r.sandbox, createdAt = r.createdAt, planEndsAt = r.planEndsAt,
        reminderBalance = r.reminderBalance, monthlyQuota = r.monthlyQuota, people = r.people, reminders = r.reminders,
        messagesThisMonth = r.messagesThisMonth, messagesAllTime = r.messagesAllTime, failedThisMonth = r.failedThisMonth,
        lastMessageAt = r.lastMessageAt,
        months = (5 downTo 0).map { thisMonth.minusMonths(it.toLong()) }.map { m ->
            val (f, t) = m.span(ZoneOffset.UTC)
            val msgs = a.sent(f, t)
            val replies = a.reminders.sumOf { x -> x.dto.deliveries.sumOf { d -> d.replies.count { Instant.parse(it.receivedAt).let { at -> at >= f && at < t } } } }
            AdminMonth(m.toString(), msgs.count { !it.failed }, msgs.count { it.failed }, replies)
        },
        deviceList = a.devices.map { AdminDevice(it.id, it.name, it.platform, it.lastSeenAt, it.revoked) },
        outcomes = AdminOutcomes(outs.confirmed, outs.missed, outs.undelivered, outs.waiting + outs.snoozed),
        lastPayment = last?.let { AdminLastPayment(it.paidAt ?: it.createdAt, it.amountIdr, it.summary, it.paymentType) },
        paidTotalIdr = paid.sumOf { it.amountIdr },
        paidCount = paid.size,
    )
}

fun World.health(days: Int, now: Instant): DeliveryHealthDTO {
    if (days < 1) bad("days must be 1 or more")
    val today = LocalDate.ofInstant(now, ZoneOffset.UTC)
    val start = today.minusDays(days - 1L)
    val msgs = accounts.flatMap { a -> a.sent(start.startIn(ZoneOffset.UTC), now.plusSeconds(1)).map { a to it } }
    val failed = msgs.filter { it.second.failed }
    return DeliveryHealthDTO(
        days = days, from = start.toString(), to = today.toString(),
        sent = msgs.size - failed.size, failed = failed.size,
        waitingForBalance = accounts.sumOf { a ->
            a.reminders.sumOf { r -> r.dto.deliveries.count { it.state == "HELD" && it.lastError?.contains("NO_BALANCE") == true } }
        },
        reasons = failed.groupBy { it.second.d.lastError ?: "unknown" }.map { (reason, list) ->
            val last = list.maxBy { it.second.at }
            DeliveryReasonDTO(reason, list.size, list.map { it.first.id }.distinct().size, last.second.at.toString(), last.second.r.title)
        }.sortedByDescending { it.count },
        byDay = (0 until days).map { start.plusDays(it.toLong()) }.map { day ->
            val that = msgs.filter { LocalDate.ofInstant(it.second.at, ZoneOffset.UTC) == day }
            DeliveryDayDTO(day.toString(), that.count { !it.second.failed }, that.count { it.second.failed })
        },
    )
}

fun World.support(a: Account, q: SupportDTO) = AdminSupportDTO(
    id = q.id, text = q.text, status = q.status, reply = q.reply, repliedAt = q.repliedAt, createdAt = q.createdAt,
    accountId = a.id, accountName = a.name, plan = a.plan, fromName = a.owner?.name, fromNumber = a.owner?.waNumber,
    replySentOnWhatsApp = q.reply != null && !a.owner?.waNumber.isNullOrBlank(),
)

fun World.order(o: Order): AdminOrderDTO {
    val a = account(o.accountId)
    return AdminOrderDTO(
        id = o.id, kind = o.kind, plan = o.plan, planLabel = price(o.plan)?.label ?: o.plan, blocks = o.blocks,
        reminders = o.reminders, listPriceIdr = o.listPriceIdr, discountIdr = o.discountIdr, amountIdr = o.amountIdr,
        status = o.status, paymentType = o.paymentType, paidAt = o.paidAt, createdAt = o.createdAt, summary = o.summary,
        accountId = a.id, accountName = a.name, ownerName = a.owner?.name,
    )
}

/** Orders made from [from] until [to] (instants; or days, both included) whose account or owner name holds [name]. */
fun World.orders(from: String?, to: String?, name: String?): AdminOrdersDTO {
    fun bound(s: String?, end: Boolean): Instant? = s?.ifBlank { null }?.let {
        if (it.length == 10) runCatching { LocalDate.parse(it).plusDays(if (end) 1 else 0).startIn(ZoneOffset.UTC) }.getOrNull() ?: bad("Not a day: $it")
        else instant(it)
    }
    val f = bound(from, false)
    val t = bound(to, true)
    val list = orders.map { order(it) }.filter { o ->
        val at = Instant.parse(o.createdAt)
        (f == null || at >= f) && (t == null || at < t) &&
            (name.isNullOrBlank() || listOfNotNull(o.accountName, o.ownerName).any { it.contains(name.trim(), true) })
    }.sortedByDescending { Instant.parse(it.createdAt) }
    return AdminOrdersDTO(list, list.size, list.filter { it.status == "PAID" }.sumOf { it.amountIdr })
}

fun csv(rows: List<List<Any?>>): String = rows.joinToString("") { row ->
    row.joinToString(",") { v ->
        val s = v?.toString() ?: ""
        if (s.any { it in ",\"\r\n" }) "\"" + s.replace("\"", "\"\"") + "\"" else s
    } + "\r\n"
}

fun ordersCsv(o: AdminOrdersDTO) = csv(
    listOf(listOf("id", "createdAt", "paidAt", "account", "owner", "kind", "plan", "listPriceIdr", "discountIdr", "amountIdr", "status", "paymentType", "summary")) +
        o.orders.map { listOf(it.id, it.createdAt, it.paidAt, it.accountName, it.ownerName, it.kind, it.planLabel, it.listPriceIdr, it.discountIdr, it.amountIdr, it.status, it.paymentType, it.summary) },
)

// ---- PDFs ----------------------------------------------------------------------------------

fun pdf(title: String, lines: List<String>): ByteArray = PDDocument().use { doc ->
    val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
    val bold = PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD)
    // Helvetica covers WinAnsi only; other characters print as "?".
    fun clean(s: String) = s.map { c -> if (runCatching { font.encode(c.toString()) }.isSuccess) c else '?' }.joinToString("")
    for ((i, page) in lines.chunked(50).ifEmpty { listOf(emptyList()) }.withIndex()) {
        val p = PDPage(PDRectangle.A4)
        doc.addPage(p)
        PDPageContentStream(doc, p).use { cs ->
            cs.beginText()
            cs.newLineAtOffset(50f, 790f)
            if (i == 0) { cs.setFont(bold, 16f); cs.showText(clean(title)); cs.newLineAtOffset(0f, -28f) }
            cs.setFont(font, 10f)
            for (l in page) { cs.showText(clean(l)); cs.newLineAtOffset(0f, -14f) }
            cs.endText()
        }
    }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

fun World.monthlyPdf(a: Account, month: YearMonth, now: Instant): ByteArray {
    val r = monthly(a, month, now)
    val lines = mutableListOf(
        "${a.name} - ${r.timezone}", "",
        "Reminders created: ${r.reminders.created}",
        "Sent: ${r.reminders.sent}   Confirmed: ${r.reminders.confirmed}   Snoozed: ${r.reminders.snoozed}   " +
            "No reply: ${r.reminders.missed}   Not delivered: ${r.reminders.undelivered}   Waiting: ${r.reminders.waiting}",
        "WhatsApp messages: ${r.messages.sent} sent, ${r.messages.delivered} delivered, ${r.messages.read} read, ${r.messages.failed} failed",
        "Plan ${r.usage.plan}: ${r.usage.usedThisMonth} of ${r.usage.includedPerMonth} used this month, ${r.usage.available} available",
        "", "By person",
    )
    r.people.forEach { lines += "  ${it.name}: ${it.sent} sent, ${it.confirmed} confirmed, ${it.missed} no reply, ${it.undelivered} not delivered" }
    lines += listOf("", "By message")
    r.messages.byTemplate.forEach { (k, n) -> lines += "  $k: $n" }
    lines += listOf("", "Day by day")
    r.days.forEach { lines += "  ${it.date}: ${it.sent} sent, ${it.confirmed} confirmed, ${it.missed} no reply, ${it.undelivered} not delivered" }
    return pdf("Ingat - ${r.month}", lines)
}

fun messagesPdf(a: Account, from: Instant, to: Instant): ByteArray {
    val zone = zone(a.timezone)
    val lines = a.sent(from, to).sortedBy { it.at }.map { m ->
        val who = a.people.firstOrNull { it.id == m.d.recipientId }?.name ?: "Someone"
        val state = when {
            m.failed -> "not delivered"
            m.d.replies.isNotEmpty() -> "replied"
            m.d.outboundMessages.any { it.readAt != null } -> "read"
            m.d.outboundMessages.any { it.deliveredAt != null } -> "delivered"
            else -> "sent"
        }
        "${m.at.atZone(zone).toLocalDateTime().toString().replace('T', ' ').take(16)}  $who  ${m.r.title}  $state"
    }
    return pdf("Ingat - messages", listOf("${a.name}: ${LocalDate.ofInstant(from, zone)} to ${LocalDate.ofInstant(to, zone)}", "") + lines)
}
