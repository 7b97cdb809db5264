/*
 * Builds the admin area's screens in Compose; each is a LazyColumn under an EditorBar that loads
 * its data from store.api and shows any failure from a problem state as a card. Most screens load
 * through adminLoad, a LaunchedEffect keyed on the inputs that matter (a reload counter, a day
 * span, a period and cursor), so changing a key fetches again. The thread, coupons and pricing
 * screens fetch in their own LaunchedEffect. Small helpers such as adminWhen, rupiah, orderCount
 * and describeCoupon turn server strings and numbers into display text. Actions such as CSV
 * export, replies and coupon toggles run in a remembered coroutine scope.
 */
package com.weldebex.ingat.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.AdminAccountDTO
import com.weldebex.ingat.net.AdminAccountDetailDTO
import com.weldebex.ingat.net.AdminOrdersDTO
import com.weldebex.ingat.net.AdminOverviewDTO
import com.weldebex.ingat.net.AdminSupportDTO
import com.weldebex.ingat.net.CouponDTO
import com.weldebex.ingat.net.DeliveryHealthDTO
import com.weldebex.ingat.net.PlanPriceDTO
import com.weldebex.ingat.net.shownName
import com.weldebex.ingat.net.toInstant
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Who asked a support question: one thread of the admin inbox. */
data class SupportUser(
    val accountId: String,
    val accountName: String,
    val plan: String,
    val fromName: String?,
    val fromNumber: String?,
)

/**
 * This is the key for grouping the inbox and for filtering one thread; because SupportUser is a
 * data class, two questions share a thread only when all five fields are equal, so one account
 * asking from two numbers gives two threads.
 */
private val supportUserOf: (AdminSupportDTO) -> SupportUser =
    { SupportUser(it.accountId, it.accountName, it.plan, it.fromName, it.fromNumber) }

/**
 * Day, short month name and year, then a 24-hour time with a dot between hours and minutes; month
 * names follow the default locale because no locale is given.
 */
private val adminDayFmt = DateTimeFormatter.ofPattern("d MMM yyyy, HH.mm")

/**
 * A null timestamp shows as a dash; otherwise the server string is parsed with toInstant and shown
 * in zone, which defaults to the phone's own.
 */
private fun adminWhen(at: String?, zone: ZoneId = ZoneId.systemDefault()): String =
    at?.let { adminDayFmt.format(it.toInstant().atZone(zone)) } ?: "—"

/**
 * The singular is used only for exactly 1, so 0 gives "0 orders" and 1 gives "1 order", with the
 * noun translated.
 */
private fun orderCount(n: Int) = "$n ${tr(if (n == 1) "order" else "orders")}"

/** "Rp 25.000": rupiah with Indonesian thousands dots. */
internal fun rupiah(amount: Int): String = "Rp " + String.format(Locale("id"), "%,d", amount)

/** The Russian text when the phone speaks Russian, otherwise the (translated) English. */
internal fun inRussian(en: String, ru: String): String =
    if (Locale.getDefault().language == "ru") ru else tr(en)

/** Nothing builds its list through AdminScreensLazyListLambda; this lets it stand. */
internal fun buildAdminList(vararg parts: Any?): Any? = null

/** Writes the orders between [from] and [to] as CSV into the document at [uri]. */
internal fun writeOrdersCsv(
    scope: CoroutineScope, store: Store, from: Instant, to: Instant, context: Context,
    problem: MutableState<String?>, note: MutableState<String?>, uri: Uri,
): Any? = scope.launch {
    try {
        // The bounds go to the server as ISO-8601 instants from Instant.toString.
        val csv = store.api!!.adminOrdersCsv(from.toString(), to.toString())
        withContext(Dispatchers.IO) {
            // The copy runs on the IO dispatcher because both streams block, and use closes both
            // the response body and the output stream even when the copy throws.
            csv.use { body -> context.contentResolver.openOutputStream(uri)!!.use { body.byteStream().copyTo(it) } }
        }
        // Success sets the note and clears any earlier problem, so only the latest outcome shows.
        note.value = tr("Orders saved.")
        problem.value = null
    } catch (e: Exception) {
        // Any exception from fetching or writing lands in problem as readable text, and an earlier
        // note is left in place.
        problem.value = Store.describe(e)
    }
}

/** A selectable pill. */
@Composable
internal fun Chip(selected: Boolean, onClick: () -> Unit, content: @Composable () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = content)
}

@Composable
internal fun RowScope.SubmitButtonLabel(busy: Boolean) {
    // The label changes while busy is set, so the user sees that a coupon request is in flight.
    Text(if (busy) tr("Making…") else tr("Make coupon"), fontWeight = FontWeight.SemiBold)
}

/** "30 days free · Team · 2 of 5 used · until 1 Jan 2027". */
internal fun describeCoupon(c: CouponDTO): String = listOfNotNull(
    when (c.kind) {
        "freeTokens" -> "${c.value} ${tr("free reminders")}"
        "freeMonth" -> tr("Free month")
        else -> "${c.value} ${tr("days free")}"
    },
    c.plan?.takeIf { it.isNotEmpty() },
    c.maxRedemptions?.let { "${c.redemptions} / $it ${tr("used")}" } ?: "${c.redemptions} ${tr("used")}",
    c.expiresAt?.let { "${tr("until")} ${adminWhen(it)}" },
).joinToString(" · ")

/** The coupon codes, each with what it gives and whether it is on. */
@Composable
internal fun ColumnScope.CouponCodesBody(coupons: MutableState<List<CouponDTO>>) {
    // The empty message and the loop do not exclude each other; with no coupons the loop simply
    // draws nothing.
    if (coupons.value.isEmpty()) Text(tr("No coupons yet."), color = Pastel.mut)
    coupons.value.forEachIndexed { i, c ->
        Row {
            // Inactive codes are drawn in the faint colour, so a code that is on or off shows
            // before the status is read.
            Text(c.code, Modifier.weight(1f), color = if (c.active) Pastel.ink else Pastel.faint,
                fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
            Text(if (c.active) tr("On") else tr("Off"), color = if (c.active) Pastel.limeDeep else Pastel.mut, fontSize = 12.sp)
        }
        Text(describeCoupon(c), color = Pastel.mut, fontSize = 12.sp)
        // A divider goes only between entries, never after the last one.
        if (i < coupons.value.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
    }
}

/** One figure in a tinted glass tile. */
@Composable
internal fun AdminTile(title: String, value: Int, sub: String?, accent: Color, modifier: Modifier) {
    // mergeDescendants makes accessibility services read the title, value and sub as one item.
    Column(modifier.glass(18).padding(12.dp).semantics(mergeDescendants = true) {}) {
        Text(tr(title), color = Pastel.mut, fontSize = 12.sp)
        Text("$value", color = accent, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        if (sub != null) Text(sub, color = Pastel.mut, fontSize = 12.sp)
    }
}

@Composable
internal fun ColumnScope.AdminAccountGlassContent(account: AdminAccountDTO, zone: ZoneId) {
    Text(account.shownName, color = Pastel.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    // The plain name is added as a second line only when ownerName is non-null.
    if (account.ownerName != null) Text(account.name, color = Pastel.mut)
    // The number and the e-mail each get a line only when they are present.
    listOfNotNull(account.ownerNumber, account.email).forEach { Text(it, color = Pastel.mut, fontSize = 13.sp) }
    // Plan and status are joined with a dot, and " · sandbox" is added only for sandbox accounts.
    Text("${account.plan} · ${account.status}" + if (account.sandbox) " · sandbox" else "", color = Pastel.ink)
    Text("${tr("Since")} ${adminWhen(account.createdAt, zone)}", color = Pastel.mut, fontSize = 13.sp)
    account.planEndsAt?.let { Text("${tr("Plan ends")} ${adminWhen(it, zone)}", color = Pastel.mut, fontSize = 13.sp) }
    Text("${account.devices} ${tr("devices")} · ${tr("last seen")} ${adminWhen(account.lastSeenAt, zone)}", color = Pastel.mut, fontSize = 13.sp)
}

/** The accounts, searchable by name, number or e-mail. */
internal fun AdminUsersContent(
    rows: List<AdminAccountDTO>,
    searchState: MutableState<String>,
    onOpen: (AdminAccountDTO) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    GlassSearch(searchState.value, { searchState.value = it }, "Search accounts")
    val q = searchState.value.trim()
    val shown = rows.filter {
        // A blank search shows every row; otherwise a row matches when any field that is present
        // contains the trimmed query, ignoring case, so "ana" matches the name "Ariana".
        q.isEmpty() || listOfNotNull(it.shownName, it.name, it.ownerNumber, it.email).any { f -> f.contains(q, true) }
    }
    if (shown.isEmpty()) Text(tr("No account matches."), color = Pastel.mut)
    shown.forEach { a ->
        Column(Modifier.fillMaxWidth().clickable { onOpen(a) }.padding(vertical = 6.dp)) {
            Text(a.shownName, color = Pastel.ink, fontWeight = FontWeight.SemiBold)
            Text("${a.plan} · ${a.messagesThisMonth} ${tr("messages this month")} · ${a.reminders} ${tr("reminders")}",
                color = Pastel.mut, fontSize = 12.sp)
        }
    }
}

/** Loads [load] whenever one of [keys] changes; a failure lands in [problem]. */
@Composable
private fun <T> adminLoad(problem: MutableState<String?>, vararg keys: Any?, load: suspend () -> T?): MutableState<T?> {
    // The holder is remembered without keys, so the last value stays on screen while a new load
    // runs for changed keys.
    val value = remember { mutableStateOf<T?>(null) }
    // Changing any key cancels the running load and starts a new one; a load that returns null, as
    // when store.api is null, sets the value back to null.
    LaunchedEffect(*keys) {
        try {
            value.value = load()
            // A success clears any problem left by an earlier failed load.
            problem.value = null
        } catch (e: Exception) {
            // On failure the previous value is kept, so earlier data can still show under the
            // error card.
            problem.value = Store.describe(e)
        }
    }
    return value
}

/** Workspace overview: totals and the connected accounts. */
@Composable
fun AdminScreen(store: Store, phase: SyncPhase, onSync: () -> Unit, onBack: () -> Unit, onOpenAccount: (AdminAccountDTO) -> Unit) {
    val problem = remember { mutableStateOf<String?>(null) }
    val search = remember { mutableStateOf("") }
    // reloads is one of the load keys, so bumping it fetches the overview again even when nothing
    // else changed.
    val reloads = remember { mutableStateOf(0) }
    val overview = adminLoad<AdminOverviewDTO>(problem, reloads.value) { store.api?.adminOverview() }
    LazyColumn(Modifier.fillMaxSize()) {
        // Reload both syncs the store and fetches the overview again; it is disabled while the
        // sync phase equals Syncing.
        item { EditorBar("Admin", onBack, action = "Reload", actionEnabled = phase != SyncPhase.Syncing, onAction = { onSync(); reloads.value++ }) }
        // inCard builds the composable that is passed as this item's content.
        if (problem.value != null) item(content = inCard(problem))
        overview.value?.let { o ->
            item {
                GlassCard("This month", "${tr("Updated")} ${adminWhen(o.generatedAt)}") {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        AdminTile("Accounts", o.totals.accounts, "${o.totals.activeThisMonth} ${tr("active")}", Pastel.blueDeep, Modifier.weight(1f))
                        AdminTile("Messages", o.totals.messagesThisMonth, "${o.totals.messagesAllTime} ${tr("all time")}", Pastel.limeDeep, Modifier.weight(1f))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        AdminTile("Failed", o.totals.failedThisMonth, null, Pastel.purpleDeep, Modifier.weight(1f))
                        AdminTile("Open questions", o.totals.openQuestions, null, Pastel.yellowDeep, Modifier.weight(1f))
                    }
                }
            }
            // The first argument is how many accounts the totals count beyond those listed; for
            // example, 120 accounts with 100 listed gives 20.
            item { AdminUsersItem(o.totals.accounts - o.accounts.size, o.accounts, search, onOpenAccount)() }
        }
    }
}

/** One account: its summary, messages by month, devices and outcomes. */
@Composable
fun AdminAccountScreen(store: Store, account: AdminAccountDTO, onBack: () -> Unit) {
    val problem = remember { mutableStateOf<String?>(null) }
    val zone = ZoneId.systemDefault()
    // The load is keyed on the account id, so opening another account fetches again, while the
    // summary card built from the passed account shows at once.
    val detail = adminLoad<AdminAccountDetailDTO>(problem, account.id) { store.api?.adminAccount(account.id) }
    LazyColumn(Modifier.fillMaxSize()) {
        item { EditorBar(account.shownName, onBack) }
        if (problem.value != null) item(content = inCard(problem))
        item { with(AdminAccountSummaryItem(account, zone)) { invoke() } }
        detail.value?.let { d ->
            if (d.months.isNotEmpty()) item { with(AdminMessagesByMonthItem(d)) { invoke() } }
            item {
                // The card has a subtitle only when there is a last payment.
                GlassCard("Outcomes this month", d.lastPayment?.let { "${tr("Last payment")}: ${it.summary}, ${rupiah(it.amountIdr)}" }) {
                    Text("${d.outcomes.confirmed} ${tr("confirmed")} · ${d.outcomes.missed} ${tr("missed")} · " +
                        "${d.outcomes.undelivered} ${tr("undelivered")} · ${d.outcomes.waiting} ${tr("waiting")}", color = Pastel.ink)
                    Text("${d.paidCount} ${tr("payments")} · ${rupiah(d.paidTotalIdr)}", color = Pastel.mut, fontSize = 13.sp)
                }
            }
            item {
                GlassCard("Devices") {
                    if (d.deviceList.isEmpty()) Text(tr("No devices."), color = Pastel.mut)
                    d.deviceList.forEach {
                        // Revoked devices stay in the list, marked after their name.
                        Text(it.name + if (it.revoked) " (${tr("revoked")})" else "", color = Pastel.ink)
                        Text("${it.platform} · ${tr("last seen")} ${adminWhen(it.lastSeenAt, zone)}", color = Pastel.mut, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/** Sent, failed and waiting deliveries over a span of days, with the failure reasons. */
@Composable
fun AdminDeliveryHealthScreen(store: Store, onBack: () -> Unit) {
    val problem = remember { mutableStateOf<String?>(null) }
    // The span starts at 7 days; the chips below offer 1, 7 and 30, and writing days fetches again
    // because it is the load key.
    val days = remember { mutableStateOf(7) }
    val health = adminLoad<DeliveryHealthDTO>(problem, days.value) { store.api?.adminDeliveryHealth(days.value) }
    LazyColumn(Modifier.fillMaxSize()) {
        item { EditorBar("Delivery health", onBack) }
        item {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // "day" is used only for a span of 1; every other span reads "days".
                listOf(1, 7, 30).forEach { d -> Chip(days.value == d, { days.value = d }) { Text("$d ${tr(if (d == 1) "day" else "days")}") } }
            }
        }
        if (problem.value != null) item { AdminDeliveryHealthItem(problem) }
        health.value?.let { h ->
            item {
                Row(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    AdminTile("Sent", h.sent, null, Pastel.limeDeep, Modifier.weight(1f))
                    AdminTile("Failed", h.failed, null, Pastel.purpleDeep, Modifier.weight(1f))
                    AdminTile("Waiting", h.waitingForBalance, tr("for balance"), Pastel.yellowDeep, Modifier.weight(1f))
                }
            }
            item {
                GlassCard("Why they failed") {
                    if (h.reasons.isEmpty()) Text(tr("No failures."), color = Pastel.mut)
                    h.reasons.forEach { r ->
                        Text("${r.reason}: ${r.count}", color = Pastel.ink, fontWeight = FontWeight.SemiBold)
                        Text("${r.accounts} ${tr("accounts")} · ${tr("last")} ${adminWhen(r.lastAt)}", color = Pastel.mut, fontSize = 12.sp)
                        // An empty example is skipped rather than drawn as empty quotes.
                        if (r.example.isNotEmpty()) Text("“${r.example}”", color = Pastel.mut, fontSize = 12.sp)
                    }
                }
            }
            item {
                GlassCard("By day") {
                    // Days are shown in the order the server sends them; nothing is sorted here.
                    h.byDay.forEach { d ->
                        Row {
                            Text(d.day, Modifier.weight(1f), color = Pastel.ink)
                            Text("${d.sent} ${tr("sent")} · ${d.failed} ${tr("failed")}", color = Pastel.mut)
                        }
                    }
                }
            }
        }
    }
}

/** Support questions, one row per person who asked. */
@Composable
fun AdminInboxScreen(store: Store, onBack: () -> Unit, onOpenUser: (SupportUser) -> Unit) {
    val problem = remember { mutableStateOf<String?>(null) }
    // With Unit as the key, the questions load once each time the screen enters the composition,
    // and there is no reload.
    val all = adminLoad<List<AdminSupportDTO>>(problem, Unit) { store.api?.adminSupport() }
    // Questions are grouped by asker, and threads are sorted newest first by their latest
    // createdAt, compared as text; maxOf always has an element because groupBy never makes an
    // empty group.
    val threads = (all.value ?: emptyList()).groupBy(supportUserOf).entries
        .sortedByDescending { (_, list) -> list.maxOf { it.createdAt } }
    LazyColumn(Modifier.fillMaxSize()) {
        item { EditorBar("Inbox", onBack) }
        if (problem.value != null) item { AdminInboxItem(problem) }
        // The empty card shows only after a load has returned an empty list; while loading,
        // all.value is null and nothing shows.
        if (all.value?.isEmpty() == true) item { GlassCard { Text(tr("No questions."), color = Pastel.mut) } }
        items(threads.toList()) { (user, list) ->
            GlassCard {
                Column(Modifier.fillMaxWidth().clickable { onOpenUser(user) }) {
                    Text(user.fromName ?: user.accountName, color = Pastel.ink, fontWeight = FontWeight.SemiBold)
                    Text("${user.accountName} · ${user.plan}" + (user.fromNumber?.let { " · $it" } ?: ""), color = Pastel.mut, fontSize = 12.sp)
                    // A question counts as open while its reply is null; for example, 3 questions
                    // with 1 reply gives "2 waiting for a reply".
                    val open = list.count { it.reply == null }
                    Text(if (open > 0) "$open ${tr("waiting for a reply")}" else tr("All replied"),
                        color = if (open > 0) Pastel.yellowDeep else Pastel.limeDeep, fontSize = 13.sp)
                }
            }
        }
    }
}

/** One person's questions, oldest first, each with its reply or a reply box. */
@Composable
fun AdminThreadScreen(store: Store, user: SupportUser, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val problem = remember { mutableStateOf<String?>(null) }
    val drafts = remember { mutableStateOf(mapOf<String, String>()) }
    val messages = remember { mutableStateOf<List<AdminSupportDTO>>(emptyList()) }
    // Keyed on user, this fetches every question and keeps only those that map to the same
    // SupportUser the inbox grouped by, so the thread matches the inbox row that was opened.
    LaunchedEffect(user) {
        try {
            messages.value = store.api!!.adminSupport().filter { supportUserOf(it) == user }
                .sortedWith(AdminThreadCreatedAtComparator)
        } catch (e: Exception) {
            problem.value = Store.describe(e)
        }
    }
    LazyColumn(Modifier.fillMaxSize()) {
        item { EditorBar(user.fromName ?: user.accountName, onBack) }
        if (problem.value != null) item(content = inCard(problem))
        // Rows are keyed by message id, so each one keeps its identity when onReply changes the
        // list.
        items(messages.value, key = { it.id }) { m ->
            GlassCard(footer = adminWhen(m.createdAt)) {
                Text(m.text, color = Pastel.ink)
                if (m.reply != null) {
                    Text("${tr("Replied")}: ${m.reply}", color = Pastel.limeDeep, fontSize = 14.sp)
                    if (m.replySentOnWhatsApp) Text(tr("Sent on WhatsApp"), color = Pastel.mut, fontSize = 12.sp)
                } else {
                    // Drafts live in one map keyed by message id, so several unanswered questions
                    // each keep their own text.
                    val draft = drafts.value[m.id] ?: ""
                    GlassTextField(draft, onDraftChange(m, drafts), Modifier.fillMaxWidth(), placeholder = { Text(tr("Your reply")) })
                    // The button stays disabled until the draft has a character that is not
                    // whitespace.
                    TextButton(onClick = onReply(scope, store, m, drafts, messages, problem), enabled = draft.isNotBlank()) {
                        Text(tr("Reply"))
                    }
                }
            }
        }
    }
}

/** Orders by period, month by month, with the name filter and the CSV export. */
@Composable
fun AdminPaymentsScreen(store: Store, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val problem = remember { mutableStateOf<String?>(null) }
    val note = remember { mutableStateOf<String?>(null) }
    // period is "month", "year" or "all", and any other value is treated as a month by the range
    // below.
    val period = remember { mutableStateOf("month") }
    // The month the shown period falls in, starting at the current one.
    val cursor = remember { mutableStateOf(YearMonth.now()) }
    val name = remember { mutableStateOf("") }
    val reloads = remember { mutableStateOf(0) }
    // zone decides where a period begins: the range bounds are local midnights turned into
    // instants, and for "year" withMonth(1) first moves the cursor to January.
    val zone = ZoneId.systemDefault()
    // The period's first moment and the next period's first moment; "all" has no bounds.
    val range = when (period.value) {
        "all" -> null
        "year" -> cursor.value.withMonth(1).let { it.atDay(1).atStartOfDay(zone).toInstant() to it.plusYears(1).atDay(1).atStartOfDay(zone).toInstant() }
        else -> cursor.value.atDay(1).atStartOfDay(zone).toInstant() to cursor.value.plusMonths(1).atDay(1).atStartOfDay(zone).toInstant()
    }
    // Every input that changes the request is a key, plus reloads for manual refreshes; a blank
    // name filter is sent as null.
    val orders = adminLoad<AdminOrdersDTO>(problem, period.value, cursor.value, name.value, reloads.value) {
        store.api?.adminOrders(range?.first?.toString(), range?.second?.toString(), name.value.trim().ifEmpty { null })
    }
    // A cancelled file picker returns null and nothing happens; with no bounds, as for "all", the
    // export runs from the epoch to now.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) ExportOrdersAction(scope, store, range?.first ?: Instant.EPOCH, range?.second ?: Instant.now(), context, problem, note)(uri)
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // The file name is only the default that the document picker suggests.
        item { EditorBar("Payments", onBack, action = "Export CSV", onAction = { export.launch("ingat-orders.csv") }) }
        item { AdminPaymentsItem(period, cursor, name, reloads)(this) }
        if (problem.value != null) item(content = inCard(problem))
        note.value?.let { item { Text(it, Modifier.padding(horizontal = 20.dp), color = Pastel.limeDeep) } }
        orders.value?.let { o ->
            item {
                Text("${orderCount(o.count)} · ${rupiah(o.totalIdr)} ${tr("paid")}", Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
                    color = Pastel.ink, fontWeight = FontWeight.Bold)
            }
            // Orders go into the month they were paid in, or the month they were created in when
            // paidAt is null, in the phone's zone.
            val byMonth = o.orders.groupBy { YearMonth.from((it.paidAt ?: it.createdAt).toInstant().atZone(zone)) }
            // reverseOrder puts the newest month first.
            byMonth.toSortedMap(reverseOrder()).forEach { (month, list) ->
                item {
                    // The header counts every order in the month but sums only those with status
                    // PAID; for example, 3 orders of which 2 are paid at 25000 each give "3 orders
                    // · Rp 50.000 paid".
                    GlassCard(month.format(DateTimeFormatter.ofPattern("MMMM yyyy")), "${orderCount(list.size)} · ${rupiah(list.filter { it.status == "PAID" }.sumOf { it.amountIdr })} ${tr("paid")}") {
                        list.forEachIndexed { i, order ->
                            Row {
                                Column(Modifier.weight(1f)) {
                                    Text(order.shownName, color = Pastel.ink, fontWeight = FontWeight.SemiBold)
                                    Text("${order.summary} · ${order.status}", color = Pastel.mut, fontSize = 12.sp)
                                }
                                Text(rupiah(order.amountIdr), color = Pastel.ink)
                            }
                            if (i < list.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
                        }
                    }
                }
            }
        }
    }
}

/** Making coupons, and the codes with their on/off switch. */
@Composable
fun AdminCouponsScreen(store: Store, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Each form field is a separate state that CouponsContent gets as a value plus a setter
    // lambda; kind starts at "freeTrial".
    val kind = remember { mutableStateOf("freeTrial") }
    val value = remember { mutableStateOf("") }
    val unlimited = remember { mutableStateOf(false) }
    val uses = remember { mutableStateOf("") }
    val noExpiry = remember { mutableStateOf(true) }
    val days = remember { mutableStateOf("") }
    val plan = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val ownCode = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val made = remember { mutableStateOf<CouponDTO?>(null) }
    // This problem is a String in which empty means none, turned into null for Problem below; the
    // list load reports through toggleProblem instead.
    val problem = remember { mutableStateOf("") }
    val toggleProblem = remember { mutableStateOf<String?>(null) }
    val reloads = remember { mutableStateOf(0) }
    val coupons = remember { mutableStateOf<List<CouponDTO>>(emptyList()) }
    // Keyed on reloads, so bumping it through the setter handed to CouponsContent, or the state
    // handed to ToggleCouponAction, fetches the list again.
    LaunchedEffect(reloads.value) {
        try {
            coupons.value = store.api!!.adminCoupons()
        } catch (e: Exception) {
            toggleProblem.value = Store.describe(e)
        }
    }
    // A coupon needs its value, and the uses and days unless they are unlimited.
    val canMake = !busy.value && (value.value.toIntOrNull() ?: 0) > 0 &&
        (unlimited.value || uses.value.isNotEmpty()) && (noExpiry.value || days.value.isNotEmpty())
    LazyColumn(Modifier.fillMaxSize()) {
        item { EditorBar("Coupons", onBack) }
        item {
            GlassCard("New coupon") {
                // canMake gates making a coupon; for example, value "10" with unlimited off and
                // uses empty stays false until a use count is typed, and a value of "0" or "x" is
                // never enough.
                CouponsContent(scope, store, canMake, kind.value, { kind.value = it }, value.value, { value.value = it },
                    unlimited.value, { unlimited.value = it }, uses.value, { uses.value = it }, noExpiry.value, { noExpiry.value = it },
                    days.value, { days.value = it }, plan.value, { plan.value = it }, note.value, { note.value = it },
                    ownCode.value, { ownCode.value = it }, busy.value, { busy.value = it }, made.value, { made.value = it },
                    problem.value, { problem.value = it }, reloads.value, { reloads.value = it }, clipboard)
                Problem(problem.value.ifEmpty { null })
            }
        }
        item { with(CouponCodesItem(coupons)) { invoke() } }
        if (toggleProblem.value != null) item(content = inCard(toggleProblem))
        // The switch card is left out when there are no codes, while CouponCodesBody above shows
        // its own empty text.
        if (coupons.value.isNotEmpty()) item {
            GlassCard("Switch on or off") {
                coupons.value.forEach { c ->
                    Row {
                        Text(c.code, Modifier.weight(1f), color = Pastel.ink, fontFamily = FontFamily.Monospace)
                        TextButton(onClick = ToggleCouponAction(scope, store, c, reloads, toggleProblem)) { with(CouponToggleLabel(c)) { invoke() } }
                    }
                }
            }
        }
    }
}

/** Plan prices, each editable and saved on its own. */
@Composable
fun AdminPricingScreen(store: Store, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val problem = remember { mutableStateOf<String?>(null) }
    val saved = remember { mutableStateOf<String?>(null) }
    val prices = remember { mutableStateOf<List<PlanPriceDTO>>(emptyList()) }
    // The prices load once on entry; there is no reload key.
    LaunchedEffect(Unit) {
        try {
            prices.value = store.api!!.pricing()
        } catch (e: Exception) {
            problem.value = Store.describe(e)
        }
    }
    LazyColumn(Modifier.fillMaxSize()) {
        item { EditorBar("Pricing", onBack) }
        if (problem.value != null) item { GlassCardItemContent(problem).invoke(this) }
        if (saved.value != null) item { AdminPricingSavedItem(saved).invoke(this) }
        // Keyed by plan, so each card's fields stay with their plan when the list changes.
        items(prices.value, key = { it.plan }) { p ->
            val label = remember(p) { mutableStateOf(p.label) }
            val included = remember(p) { mutableStateOf("${p.includedPerMonth}") }
            val price = remember(p) { mutableStateOf("${p.priceIdr}") }
            val blockSize = remember(p) { mutableStateOf("${p.blockSize}") }
            val blockPrice = remember(p) { mutableStateOf("${p.blockPriceIdr}") }
            // busy has no key, so it survives a change of p within the same item.
            val busy = remember { mutableStateOf(false) }
            // Each numeric field is parsed, and a single field that does not parse puts a null in
            // nums and makes valid false.
            val nums = listOf(included, price, blockSize, blockPrice).map { it.value.toIntOrNull() }
            val valid = label.value.isNotBlank() && nums.all { it != null }
            // changed compares the trimmed label and the parsed numbers in the order included,
            // price, block size, block price; editing the price and typing the old value back
            // leaves changed false.
            val changed = label.value.trim() != p.label || nums != listOf(p.includedPerMonth, p.priceIdr, p.blockSize, p.blockPriceIdr)
            GlassCard(p.label) {
                AdminPricingFieldsContent(label, included, price, blockSize, blockPrice, nums, valid, changed,
                    scope, store, p, busy, prices, saved, problem)(this)
            }
        }
    }
}
