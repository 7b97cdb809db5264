/*
 * Drives the Messages tab for the seeded account on a tall screen, so that every row in the test
 * is laid out. One test narrows the rows by the "Others" chip, the reply-state filters, a search
 * text and a single day. It then sends a nudge and checks that it reached the server, and opens a
 * row's trail and, from there, its reminder. The Midday rule is applied before the app starts.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.weldebex.ingat.harness.IngatApp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.reminder

/** Issue 7: the Messages tab on Rina's phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MessagesTest {
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp()

    @Test fun rowsNarrowByFilterSearchAndDayNudgeReachesTheServerAndARowOpensItsTrail() {
        val c = app.compose
        // A row is any clickable node whose text contains the title.
        fun row(title: String) = c.onNode(hasText(title, substring = true) and hasClickAction())
        app.openTab("Messages")
        c.onNode(hasText("Others") and hasClickAction()).performClick()
        // The last three days: the plumber (read, no reply) and the library book (answered); the failed parcel is older.
        row("Call the plumber").assertExists()
        row("Return the library book").assertExists()
        row("Pick up the parcel").assertDoesNotExist()
        c.onNode(hasText("Replied") and hasClickAction()).performClick()
        row("Call the plumber").assertDoesNotExist()
        row("Return the library book").assertExists()
        c.onNode(hasText("No reply yet") and hasClickAction()).performClick()
        row("Call the plumber").assertExists()
        row("Return the library book").assertDoesNotExist()
        c.onNode(hasText("Not delivered") and hasClickAction()).performClick()
        // With no search, nothing older than the last three days is shown, so "Not delivered"
        // matches nothing. Typing "parcel" then brings the older failed parcel into view.
        c.onNodeWithText("Nothing matches this filter.").assertExists()
        c.onNode(hasSetTextAction()).performTextInput("parcel")
        row("Pick up the parcel").assertExists()
        c.onNode(hasText("All") and hasClickAction()).performClick()
        c.onNode(hasSetTextAction()).performTextClearance()

        // The day picker starts on the current month, so it is moved back one month when yesterday
        // falls in the previous one.
        val yesterday = LocalDate.now().minusDays(1)
        c.onNodeWithText("Any day").performClick()
        if (yesterday.month != LocalDate.now().month) c.onNodeWithContentDescription("Change to previous month").performClick()
        c.onNode(hasText(yesterday.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)), substring = true) and hasClickAction()).performClick()
        c.onNode(hasText("Done") and hasAnyAncestor(isDialog())).performClick()
        // With only yesterday chosen, the answered library book row is gone.
        row("Return the library book").assertDoesNotExist()

        c.onNodeWithText("Nudge").performClick()
        // The nudge adds a delivery marked followUp to r_plumber on the server.
        app.waitUntil { app.server.edit { account("acc_rina").reminder("r_plumber").dto.deliveries.any { it.followUp } } }
        row("Call the plumber").performClick()
        c.onNodeWithText("TRAIL").assertExists()
        c.onNodeWithText("Open reminder").performClick()
        // The app's screen state, read on the activity, must be the editor for r_plumber with no
        // second argument.
        app.scenario!!.onActivity { assertEquals(Screen.EditReminder("r_plumber", null), it.screen) }
    }
}
