/*
 * Checks the Reports screen against reminders planted straight into the stub server, then reads
 * the totals, week rows and saved PDFs the app shows. The sent helper builds one seed reminder per
 * call and plays it through the server inside one edit. Because the rule is made with launch =
 * false, all seeding happens before openReports starts the activity and walks More then Reports.
 * The PDF test answers the document picker itself and parses the bytes written with PDFBox.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.weldebex.ingat.harness.IngatApp
import java.time.Duration
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.SeedReminder
import stubs.server.plant
import stubs.server.settle
import stubs.server.tick

/** Issue 12: the Reports screen on Rina's phone. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    /**
     * launch = false leaves the app stopped, so the server can be seeded before the app first
     * starts.
     */
    @get:Rule val app = IngatApp(launch = false)

    /** A reminder of Rina's sent on [day] of [month] (Jakarta) to each person of [outcomes], who then did that. */
    private fun sent(id: String, month: YearMonth, day: Int, outcomes: Map<String, String>) = app.server.edit {
        // Worked example: day 3 at 10:00 Jakarta (UTC+7) is 03:00 UTC on that same day, so the
        // instant keeps its calendar date in either zone.
        val due = month.atDay(day).atTime(10, 0).atZone(ZoneId.of("Asia/Jakarta")).toInstant()
        // The id doubles as the title; each key of outcomes becomes a recipient, and the reminder
        // is created a day before it is due.
        val s = SeedReminder(id, id, dueAt = due.toString(), recipientIds = outcomes.keys.toList(),
            createdAt = due.minus(Duration.ofDays(1)).toString(), outcomes = outcomes)
        // The reminder is planted at its due time, the server clock is ticked to now, and only
        // then are the outcomes settled.
        plant(account("acc_rina"), s, due)
        tick(Instant.now())
        settle(account("acc_rina"), s)
    }

    private fun openReports() {
        app.launch()
        // Matching a click action picks the tappable More tab over other text.
        app.compose.onNode(hasText("More") and hasClickAction()).performClick()
        app.compose.onNodeWithText("Reports").performClick()
    }

    @Test fun theMonthShowsTheServersTotalsByWeekBesideLastMonth() {
        // Three months back, so every planted due time is already past.
        val month = YearMonth.now().minusMonths(3)
        // Worked totals: 2 + 1 + 2 recipients make 5 sent; DONE twice gives 2 confirmed, 2 of 5
        // being 40%; MISSED twice gives 2 no reply, and READ counts only as sent. The month before
        // gives 3 sent, 2 confirmed and 1 no reply.
        sent("r_a", month, 3, mapOf("p_budi" to "DONE", "p_sari" to "MISSED"))
        sent("r_b", month, 10, mapOf("p_budi" to "DONE"))
        sent("r_c", month, 20, mapOf("p_sari" to "MISSED", "p_rina" to "READ"))
        sent("r_p", month.minusMonths(1), 5, mapOf("p_budi" to "DONE", "p_sari" to "DONE", "p_rina" to "MISSED"))
        openReports()
        val c = app.compose
        // The screen opens on the current month; tapping its label and then the earlier month's
        // label switches the figures.
        c.onNodeWithText(YearMonth.now().format(DateTimeFormatter.ofPattern("MMMM yyyy"))).performClick()
        c.onNodeWithText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy"))).performClick()
        // All three texts must sit on one node, so the wait ends only when the tile shows both
        // months' figures.
        val sentTile = hasText("SENT") and hasText("5") and hasText("Last month 3", substring = true)
        app.waitUntil { c.onAllNodes(sentTile).fetchSemanticsNodes().isNotEmpty() }
        c.onNode(hasText("CONFIRMED") and hasText("2") and hasText("Last month 2", substring = true)
            and hasText("40% of sent")).assertExists()
        c.onNode(hasText("NO REPLY") and hasText("2") and hasText("Last month 1", substring = true)).assertExists()
        val list = c.onNode(hasScrollAction())
        // Days 3, 10 and 20 land in weeks 1, 2 and 3; week 4 is listed with zeros, and no fifth
        // week row may appear.
        listOf("1" to "2 sent · 1 confirmed · 1 no reply", "2" to "1 sent · 1 confirmed · 0 no reply",
            "3" to "2 sent · 0 confirmed · 1 no reply", "4" to "0 sent · 0 confirmed · 0 no reply").forEach { (n, figures) ->
            list.performScrollToNode(hasText("Week $n") and hasText(figures))
        }
        assertEquals(0, c.onAllNodesWithText("Week 5").fetchSemanticsNodes().size)
    }

    @Test fun theMonthAndMessagesPdfsAreSavedWhereThePickerSays() {
        openReports()
        val c = app.compose
        app.waitUntil { c.onAllNodes(hasText("SENT")).fetchSemanticsNodes().isNotEmpty() }
        c.onNode(hasScrollAction()).performScrollToNode(hasText("Messages"))
        // Index i pairs the i-th Save button with its title: first the month report, named with
        // YearMonth's yyyy-MM form, then the messages report.
        for ((i, title) in listOf("Ingat - ${YearMonth.now()}", "Ingat - messages").withIndex()) {
            c.onAllNodesWithText("Save")[i].performClick()
            c.waitForIdle()
            // Answers the document picker with a content URI and returns the buffer the app writes
            // into.
            val out = app.answerDocumentPicker("content://documents/report$i.pdf")
            // A complete PDF ends with the %%EOF marker, so the file is only parsed once it is
            // fully written.
            app.waitUntil { String(out.toByteArray()).trimEnd().endsWith("%%EOF") }
            val text = Loader.loadPDF(out.toByteArray()).use { PDFTextStripper().getText(it) }
            assertTrue(text, text.contains(title))
        }
    }
}
