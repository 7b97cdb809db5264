/*
 * Runs the reminder editor under Robolectric and Compose against the harness's in-process server.
 * Each test works only through the UI, then reads back the server's copy of the seeded account's
 * reminders with rina(). It polls with waitFor until the server or the screen shows the change,
 * rather than asserting right after a click. The helpers find nodes by text, scroll before
 * clicking, and drive the date and time pickers, with dates worked out in the JVM's default zone.
 * The tests cover creating a reminder (including one the server refuses), editing, deleting,
 * skipping and detaching an occurrence, confirming and closing, templates and favourites.
 */
package com.weldebex.ingat

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.ui.dayFmt
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.reminder

/** Issue 10: the reminder editor on Rina's phone, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * Order 0 makes Midday the outer rule, so it is in place before IngatApp starts and is removed
     * after it ends.
     */
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp()
    /**
     * A getter, so each use reads the rule's current compose handle.
     */
    private val c get() = app.compose
    /**
     * The same default zone is used to build the expected instants and to format the day the
     * editor shows, so the two agree.
     */
    private val zone get() = ZoneId.systemDefault()

    /**
     * Scrolls first because nodes outside the scroll viewport cannot be clicked; substring lets
     * labels such as "Repeat: …" match on their start.
     */
    private fun tap(text: String, substring: Boolean = false) = c.onNodeWithText(text, substring).performScrollTo().performClick()
    /**
     * Finds the editable node whose text includes label, which holds the field's label while it is
     * empty.
     */
    private fun type(label: String, text: String) = c.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)
    /**
     * Restricts the match to a dialog, because the same text (e.g. "Save" or "Mark done") can also
     * be on the screen behind it.
     */
    private fun inDialog(text: String) = c.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    private fun menu(item: String) { c.onNodeWithText("Menu").performClick(); c.onNodeWithText(item).performClick() }
    /** Clicks the tabs' [button] once the editor has gone back to them. */
    private fun onTabs(button: String) {
        // The tabs come back only after the editor closes, so clicking at once could find no node;
        // waiting until one exists avoids that.
        val node = hasText(button) and hasClickAction()
        waitFor { c.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        c.onNode(node).performClick()
    }
    /**
     * Scrolls the Upcoming list to the title first, since the row may lie below the visible part.
     */
    private fun open(title: String) {
        onTabs("Upcoming")
        c.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        c.onNodeWithText(title).performClick()
    }
    /**
     * Reads the server's reminders for the seeded account as DTOs, through the server's edit
     * block.
     */
    private fun rina() = app.server.edit { account("acc_rina").reminders.map { it.dto } }
    private fun waitFor(what: () -> Boolean) = app.waitUntil(cond = what)
    private fun shows(text: String, substring: Boolean = false) = waitFor { c.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Sets the due day with the date picker and the hour with the time picker. */
    private fun pickDayAndHour(shown: Instant, day: LocalDate, hour: Int) {
        // Opens the date picker by tapping the day as the editor shows it. The picker is moved
        // forward only one month, so day must be in the shown month or the next.
        tap(shown.atZone(zone).format(dayFmt))
        if (day.month != shown.atZone(zone).month) c.onNodeWithContentDescription("Change to next month").performClick()
        // Day cells are labelled with the full US-format date, e.g. "March 12, 2025".
        c.onNodeWithText(day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true)
            .performSemanticsAction(SemanticsActions.OnClick)
        c.onNodeWithText("OK").performClick()
        // Opens the time picker by tapping the shown hour, which the editor writes with a dot
        // after two digits, so 9 o'clock matches "09.".
        c.onNodeWithText("%02d.".format(shown.atZone(zone).hour), substring = true).performScrollTo().performClick()
        // The clock dial names each hour as "<n> hours".
        c.onNodeWithContentDescription("$hour hours").performClick()
        c.onNodeWithText("OK").performClick()
    }

    @Test fun aNewReminderReachesTheServerWithItsFieldsAndShowsInUpcoming() {
        onTabs("New reminder")
        // Save stays disabled until a title is typed.
        c.onNodeWithText("Save").assertIsNotEnabled()
        type("What needs doing?", "Water the garden")
        val day = LocalDate.now(zone).plusDays(2)
        // nextSensibleTime() gives the editor's starting time, which is what the day button shows
        // before it is changed.
        pickDayAndHour(ReminderDraft.nextSensibleTime(), day, 9)
        tap("Repeat", substring = true)
        c.onNodeWithText("Every week").performClick()
        tap("1 day before")
        tap("Rina Wijaya")
        tap("Family")
        c.onNodeWithText("Save").performClick()

        waitFor { rina().any { it.title == "Water the garden" } }
        val r = rina().first { it.title == "Water the garden" }
        // The expected due time is 09:00 on that day in the default zone, converted to an instant.
        assertEquals(day.atTime(9, 0).atZone(zone).toInstant(), Instant.parse(r.dueAt))
        assertEquals("FREQ=WEEKLY", r.repeatRule)
        // The lead times come back from the server largest first.
        assertEquals(listOf(1440, 60, 0), r.leadTimesMinutes)
        // The chosen person plus the Family group's members, compared as a set; the group itself
        // is stored separately in groupIds.
        assertEquals(setOf("p_rina", "p_budi", "p_sari"), r.recipients.map { it.recipientId }.toSet())
        assertEquals(listOf("g_family"), app.server.edit { account("acc_rina").reminder(r.id).groupIds })
        onTabs("Upcoming")
        c.onNodeWithText("Water the garden").assertExists()

        // Sari was removed on the server meanwhile: the reminder is refused and not kept.
        onTabs("New reminder")
        type("What needs doing?", "Call Sari")
        tap("Sari Lestari")
        // Marks p_sari deleted on the server after she was chosen in the editor, so Save sends a
        // recipient the server no longer has and gets the 404 text back.
        app.server.edit { account("acc_rina").people.replaceAll { if (it.id == "p_sari") it.copy(deletedAt = "${Instant.now()}") else it } }
        c.onNodeWithText("Save").performClick()
        shows("That item no longer exists on the server.")
        assertTrue(app.store.state.value.reminders.values.none { it.title == "Call Sari" })
    }

    @Test fun anEditChangesTheReminderOnTheServerAndDeleteRemovesIt() {
        open("Pay the electricity bill")
        val bill = rina().first { it.id == "r_bill" }
        // The field is found by its current title, cleared, and then found again by its label.
        c.onNode(hasSetTextAction() and hasText("Pay the electricity bill")).performTextClearance()
        type("What needs doing?", "Pay the water bill")
        val due = Instant.parse(bill.dueAt)
        // Same day, hour 11, so the expected time keeps the day and minutes and changes only the
        // hour.
        pickDayAndHour(due, due.atZone(zone).toLocalDate(), 11)
        c.onNodeWithText("Save").performClick()
        waitFor { rina().first { it.id == "r_bill" }.title == "Pay the water bill" }
        assertEquals(due.atZone(zone).withHour(11).toInstant(), Instant.parse(rina().first { it.id == "r_bill" }.dueAt))

        open("Pay the water bill")
        tap("Delete reminder")
        c.onNodeWithText("Delete").performClick()
        // Delete sets deletedAt on the server; the row must then also leave the list.
        waitFor { rina().first { it.id == "r_bill" }.deletedAt != null }
        waitFor { c.onAllNodesWithText("Pay the water bill").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun skipMovesARepeatingReminderOnAndDetachOpensTheOccurrence() {
        val due = Instant.parse(rina().first { it.id == "r_dinner" }.dueAt)
        // Saved unchanged, the reminder still goes to its group.
        val saved = rina().first { it.id == "r_dinner" }.updatedAt
        open("Family dinner")
        c.onNodeWithText("Save").performClick()
        waitFor { rina().first { it.id == "r_dinner" }.updatedAt != saved }
        assertEquals(listOf("g_family"), app.server.edit { account("acc_rina").reminder("r_dinner").groupIds })
        open("Family dinner")
        tap("Skip this occurrence")
        waitFor { rina().first { it.id == "r_dinner" }.dueAt != due.toString() }
        // The reminder repeats weekly; adding the week to the zoned time keeps the wall-clock hour
        // even across a daylight-saving change.
        assertEquals(due.atZone(zone).plusWeeks(1).toInstant(), Instant.parse(rina().first { it.id == "r_dinner" }.dueAt))
        shows("Skipped. Next:", substring = true)
        c.onNodeWithText(due.atZone(zone).plusWeeks(1).format(dayFmt)).assertExists()   // what Save would send

        // Detaching leaves a reminder with the same title and no repeat rule. The editor then
        // shows "Never" for repeat, and Skip is no longer offered.
        tap("Change only this occurrence")
        waitFor { rina().any { it.title == "Family dinner" && it.repeatRule == null } }
        shows("Never", substring = true)
        c.onNodeWithText("Skip this occurrence").assertDoesNotExist()
    }

    @Test fun aRecipientMarkedDoneIsDoneOnTheServerAndCloseEndsTheReminder() {
        open("Family dinner")
        // There is one "Mark done" per recipient, so the first is taken. Only one recipient is
        // confirmed, so the reminder stays ACTIVE.
        c.onAllNodesWithText("Mark done")[0].performScrollTo().performClick()
        waitFor { rina().first { it.id == "r_dinner" }.recipients.count { it.confirmedAt != null } == 1 }
        shows("Confirmed")
        assertEquals("ACTIVE", rina().first { it.id == "r_dinner" }.status)

        // Marking the whole reminder done needs a confirmation in a dialog and ends with status
        // DONE.
        tap("Mark as done")
        inDialog("Mark done")
        waitFor { rina().first { it.id == "r_dinner" }.status == "DONE" }
    }

    @Test fun aTemplateFillsTheMessageAndAsksForItsFields() {
        onTabs("New reminder")
        // Opens the kind chooser; picking "Payment due" makes that the shown kind.
        tap("Task reminder")
        c.onNodeWithText("Birthday").assertExists()
        c.onNodeWithText("Payment due").performClick()
        c.onNodeWithText("Payment due").assertExists()
        type("Name for this reminder (your list only)", "Rent")
        // The template's Amount field shows "Required" and keeps Save disabled until it is filled.
        c.onNodeWithText("Required").assertExists()
        c.onNodeWithText("Save").assertIsNotEnabled()
        type("Amount", "Rp 2.500.000")
        c.onNodeWithText("Save").assertIsEnabled().performClick()
        waitFor { rina().any { it.title == "Rent" } }
        val r = rina().first { it.title == "Rent" }
        // The server gets the template's key and the value under the key "amount", not the field's
        // label.
        assertEquals("payment", r.templateKey)
        assertEquals(mapOf("amount" to "Rp 2.500.000"), r.variables)
        assertEquals(listOf("p_rina"), r.recipients.map { it.recipientId })   // nobody chosen: the owner
    }

    @Test fun aFavouriteIsSavedStartsANewReminderAndIsDeleted() {
        // Reads the favourite names from the server's copy of the account.
        fun favourites() = app.server.edit { account("acc_rina").favourites.map { it.name } }
        onTabs("New reminder")
        type("What needs doing?", "Water the plants")
        tap("Sari Lestari")
        menu("Save as favourite")
        c.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Plants")
        inDialog("Save")
        waitFor { "Plants" in favourites() }
        c.onNodeWithContentDescription("Back").performClick()

        onTabs("New reminder")
        menu("Use a favourite…")
        c.onNodeWithText("Plants").performClick()
        // Using the favourite fills the editor with the saved title; the saved reminder then goes
        // to the person chosen when the favourite was made.
        c.onNode(hasSetTextAction() and hasText("Water the plants")).assertExists()
        c.onNodeWithText("Save").performClick()
        waitFor { rina().any { it.title == "Water the plants" } }
        assertEquals(listOf("p_sari"), rina().first { it.title == "Water the plants" }.recipients.map { it.recipientId })

        onTabs("New reminder")
        menu("Delete favourite")
        c.onNodeWithText("Plants").performClick()
        waitFor { "Plants" !in favourites() }
        // Only the seed's own favourite is left.
        assertEquals(listOf("Evening pills"), favourites())
    }
}
