/*
 * Drives the admin console screens in Robolectric, with the app launched on the ADMIN seed. Each
 * test opens an entry under More, then checks the screen against values read through the store's
 * api or written to app.server inside edit blocks. The h1400dp qualifier gives a tall screen, so
 * more rows are composed at once. The helpers open, shows and scrollTo are shared by every test,
 * and shows polls through app.waitUntil so data that loads after a click has time to arrive.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.harness.Seed
import com.weldebex.ingat.net.shownName
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.Order

/** Issues 13 and 14: the admin console on the admin's phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class AdminTest {
    /**
     * The rule launches the app with the ADMIN seed and exposes the compose rule, the store and
     * the server.
     */
    @get:Rule val app = IngatApp(Seed.ADMIN)
    private val c get() = app.compose
    /**
     * The !! fails the test at once if the store holds no api.
     */
    private val api get() = app.store.api!!

    /**
     * open matches More only where it is clickable, so other text reading More is ignored. The
     * entry is then scrolled into view before the click.
     */
    private fun open(entry: String) {
        c.onNode(hasText("More") and hasClickAction()).performClick()
        c.onNodeWithText(entry).performScrollTo().performClick()
    }

    /**
     * shows waits until at least one node matches rather than asserting once.
     */
    private fun shows(m: SemanticsMatcher) = app.waitUntil { c.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    /**
     * scrollTo expects exactly one scrollable node on screen and scrolls it until the matching
     * node is in view.
     */
    private fun scrollTo(m: SemanticsMatcher) = c.onNode(hasScrollAction()).performScrollToNode(m)

    @Test fun theOverviewListsTheAccountsWithTheirTotalsAndOpensOne() {
        // The expected totals come from the api, not from fixed numbers, so the test follows the
        // seed.
        val o = runBlocking { api.adminOverview() }
        open("Users")
        shows(hasText("Accounts") and hasText("${o.totals.accounts}") and hasText("${o.totals.activeThisMonth} active"))
        c.onNode(hasText("Messages") and hasText("${o.totals.messagesThisMonth}")).assertExists()
        o.accounts.forEach { scrollTo(hasText(it.shownName)) }
        // The count is taken from the api's totals minus the listed accounts, but the wording is
        // singular, so the seed is expected to leave one account unconnected.
        scrollTo(hasText("${o.totals.accounts - o.accounts.size} account was created but not connected yet", substring = true))
        // Typing into the search field must hide an account whose name does not match.
        c.onNode(hasSetTextAction()).performTextInput("toko")
        c.onNodeWithText("Rina Wijaya").assertDoesNotExist()
        c.onNodeWithText("Joko Susilo").performClick()
        val d = runBlocking { api.adminAccount("acc_toko") }
        shows(hasText("MESSAGES BY MONTH"))
        // Each month is looked for by the last two characters of its month string.
        d.months.forEach { c.onNodeWithText(it.month.takeLast(2)).assertExists() }
        scrollTo(hasText(d.deviceList.first().name))
    }

    @Test fun deliveryHealthShowsTheCountsAndReasonsOfTheSpan() {
        val week = runBlocking { api.adminDeliveryHealth(7) }
        val day = runBlocking { api.adminDeliveryHealth(1) }
        // This is a reason found over seven days but not over one day. first() throws if the seed
        // has none, which would stop the test here.
        val gone = (week.reasons.map { it.reason } - day.reasons.map { it.reason }.toSet()).first()
        open("Delivery health")
        // The chip is switched each time, and the counts and every reason line are checked for
        // that span. The loop ends on the one-day span.
        for ((h, chip) in listOf(week to "7 days", day to "1 day")) {
            c.onNodeWithText(chip).performClick()
            shows(hasText("Failed") and hasText("${h.failed}"))
            c.onNode(hasText("Sent") and hasText("${h.sent}")).assertExists()
            h.reasons.forEach { scrollTo(hasText("${it.reason}: ${it.count}")) }
        }
        // After the switch to one day, the reason found only in the week must disappear from the
        // screen.
        app.waitUntil { c.onAllNodes(hasText("$gone:", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun theInboxGroupsQuestionsByWhoAskedAndAReplyReachesTheServer() {
        // The questions are sorted by createdAt, so first is the oldest. The destructuring needs
        // at least two questions.
        val (first, other) = app.server.edit { account("acc_toko").questions.sortedBy { Instant.parse(it.createdAt) }.map { it.id } }
        open("User messages")
        shows(hasText("2 waiting for a reply"))
        c.onNodeWithText("Rina Wijaya").assertExists()
        c.onNodeWithText("Joko Susilo").performClick()
        shows(hasText("Can I pay by bank transfer?"))
        // Reply stays disabled while its text field is empty.
        c.onAllNodes(hasText("Reply") and hasClickAction())[0].assertIsNotEnabled()
        c.onAllNodes(hasSetTextAction())[0].performTextInput("Yes, to our BCA account.")
        c.onAllNodes(hasText("Reply") and hasClickAction())[0].performClick()
        shows(hasText("Replied: Yes, to our BCA account."))
        app.server.edit {
            assertEquals("Yes, to our BCA account.", account("acc_toko").questions.first { it.id == first }.reply)
            // Only the question that was answered gets a reply; the other stays null on the
            // server.
            assertNull(account("acc_toko").questions.first { it.id == other }.reply)
        }
        // onNode needs exactly one match, so this also checks that the answered question no longer
        // offers Reply.
        c.onNode(hasText("Reply") and hasClickAction()).assertIsNotEnabled()
    }

    @Test fun paymentsShowOrdersByMonthFilterByNameAndExportTheRange() {
        val zone = ZoneId.systemDefault()
        val now = Instant.now().minusSeconds(60)
        // Five days before the first of this month always falls in the previous month, so the two
        // orders land under two month headings.
        val before = YearMonth.now().atDay(1).atStartOfDay(zone).minusDays(5).toInstant()
        app.server.edit {
            // Clearing the orders first makes the totals exactly 49000 + 40000 = 89000, shown with
            // dot thousands separators.
            orders.clear()
            orders += Order("o_now", "acc_rina", "plan", "solo", listPriceIdr = 49000, amountIdr = 49000, status = "PAID",
                paidAt = "$now", createdAt = "$now", summary = "Solo plan, 1 month")
            orders += Order("o_before", "acc_toko", "blocks", "yearly", blocks = 2, listPriceIdr = 40000, amountIdr = 40000,
                status = "PAID", paidAt = "$before", createdAt = "$before", summary = "2 blocks")
        }
        open("Payments")
        // The All chip widens the range, so last month's order is counted too.
        c.onNodeWithText("All").performClick()
        shows(hasText("2 orders · Rp 89.000 paid"))
        val month = DateTimeFormatter.ofPattern("MMMM yyyy")
        for ((at, total) in listOf(now to "Rp 49.000", before to "Rp 40.000")) {
            // Month headings are checked in capitals, formatted in the JVM's default locale.
            scrollTo(hasText(YearMonth.from(at.atZone(zone)).format(month).uppercase()))
            scrollTo(hasText("1 order · $total paid"))
        }
        // The name filter keeps one order, and its summary line then appears twice: once overall
        // and once under its month.
        c.onNode(hasSetTextAction()).performTextInput("Rina")
        app.waitUntil { c.onAllNodes(hasText("Joko Susilo")).fetchSemanticsNodes().isEmpty() }
        c.onAllNodes(hasText("1 order · Rp 49.000 paid")).assertCountEquals(2)

        c.onNodeWithText("Export CSV").performClick()
        c.waitForIdle()
        val out = app.answerDocumentPicker("content://documents/orders.csv")
        shows(hasText("Orders saved."))
        val csv = out.toString()
        // Both ids in the file show that the export follows the range and not the name filter. The
        // file must have exactly four lines.
        assertTrue(csv, csv.lines().size == 4 && "o_now" in csv && "o_before" in csv)
    }

    @Test fun aCouponIsMadeListedAndSwitchedOff() {
        open("Coupons")
        shows(hasText("WELCOME30"))
        val make = c.onNode(hasText("Make coupon") and hasClickAction())
        // The kind is chosen first, so the token-count field appears.
        c.onNodeWithText("Free tokens").performClick()
        c.onNode(hasSetTextAction() and hasText("Number of uses")).performTextInput("5")
        c.onNode(hasSetTextAction() and hasText("Your own code (optional)")).performTextInput("TEST25")
        // With uses and a code entered but no token count, Make coupon stays disabled.
        make.performScrollTo().assertIsNotEnabled()
        c.onNode(hasSetTextAction() and hasText("Number of tokens")).performTextInput("25")
        make.performScrollTo().assertIsEnabled().performClick()
        shows(hasText("Share this code:"))
        val made = app.server.edit { coupons.single { it.code == "TEST25" } }
        // The server record is checked field by field: kind, value, the maximum number of uses,
        // and that it starts active.
        assertEquals(listOf("freeTokens", 25, 5, true), listOf(made.kind, made.value, made.maxRedemptions, made.active))

        // The index in the api's active list is used to pick the matching Switch off button, which
        // assumes the screen lists coupons in that order.
        val active = runBlocking { api.adminCoupons() }.filter { it.active }
        scrollTo(hasText("SWITCH ON OR OFF"))
        app.waitUntil { c.onAllNodes(hasText("Switch off") and hasClickAction()).fetchSemanticsNodes().size == active.size }
        val index = active.indexOfFirst { it.code == "TEST25" }
        // The Switch on buttons are counted before the click, so the wait below can look for
        // exactly one more.
        val off = c.onAllNodes(hasText("Switch on")).fetchSemanticsNodes().size
        c.onAllNodes(hasText("Switch off") and hasClickAction())[index].performScrollTo().performClick()
        app.waitUntil { c.onAllNodes(hasText("Switch on")).fetchSemanticsNodes().size == off + 1 }
        assertFalse(app.server.edit { coupons.single { it.code == "TEST25" }.active })
    }

    @Test fun aPlanPriceIsSavedAndNonDigitsKeepSaveOff() {
        open("Pricing")
        shows(hasText("SOLO"))
        // Save starts disabled while nothing on the first plan card has changed.
        val save = c.onAllNodes(hasText("Save") and hasClickAction())[0]
        save.performScrollTo().assertIsNotEnabled()
        val blockPrice = c.onAllNodes(hasSetTextAction() and hasText("Block price (Rp)"))[0]
        // An emptied block price keeps Save disabled.
        blockPrice.performTextReplacement("")   // a block size with no block price yet
        save.performScrollTo().assertIsNotEnabled()
        blockPrice.performTextReplacement("20000")
        // A price with non-digits keeps Save disabled until valid digits replace it.
        c.onAllNodes(hasSetTextAction() and hasText("Price a month (Rp)"))[0].performTextReplacement("abc")
        save.performScrollTo().assertIsNotEnabled()
        c.onAllNodes(hasSetTextAction() and hasText("Price a month (Rp)"))[0].performTextReplacement("59000")
        c.onAllNodes(hasSetTextAction() and hasText("Reminders in a block"))[0].performTextReplacement("60")
        save.performScrollTo().assertIsEnabled().performClick()
        shows(hasText("Solo saved."))
        // The saved price and block size are read straight from the server's plan record.
        app.server.edit { assertEquals(59000 to 60, price("solo")!!.let { it.priceIdr to it.blockSize }) }
    }
}
