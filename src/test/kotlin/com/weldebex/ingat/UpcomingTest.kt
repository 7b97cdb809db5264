/*
 * A Robolectric test of the Upcoming tab. A reminder to self is added for tomorrow at 20:00 local
 * time, and screen positions then show each day's items under its header in time order. The "To
 * others" filter is shown to hide that reminder, to survive a recreated activity and to be saved
 * in settings.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weldebex.ingat.harness.IngatApp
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
import org.robolectric.annotation.Config

/** Issue 6: the Upcoming tab on Rina's phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class UpcomingTest {
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp(launch = false)

    @Test fun laterDaysShowUnderTheirTitlesAndTheFilterOutlivesTheActivity() {
        val tomorrow = LocalDate.now().plusDays(1)
        app.addReminder("r_pills", "Take your pills", tomorrow.atTime(20, 0).atZone(ZoneId.systemDefault()).toInstant(), "p_rina")
        app.launch()
        app.openTab("Upcoming")
        val c = app.compose
        fun top(text: String) = c.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
        // Days after tomorrow are headed by weekday, day of month and month name in English
        // capitals.
        val later = tomorrow.plusDays(1).format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH)).uppercase(Locale.ENGLISH)
        // Tomorrow: the bill, then the pills; the day after: the family dinner.
        assertTrue(top("TOMORROW") < top("Pay the electricity bill"))
        assertTrue(top("Pay the electricity bill") < top("Take your pills"))
        assertTrue(top("Take your pills") < top(later))
        assertTrue(top(later) < top("Family dinner"))

        c.onNode(hasText("To others") and hasClickAction()).performClick()
        // The filter hides the reminder to self but keeps one that goes to someone else.
        c.onNodeWithText("Take your pills").assertDoesNotExist()
        c.onNodeWithText("Pay the electricity bill").assertExists()
        // Upcoming is opened again after recreation, and the reminder to self stays hidden, which
        // shows the filter outlived the activity.
        app.recreate()
        app.openTab("Upcoming")
        c.onNodeWithText("Family dinner").assertExists()
        c.onNodeWithText("Take your pills").assertDoesNotExist()
        assertEquals("others", app.settings.upcomingFilter)
    }
}
