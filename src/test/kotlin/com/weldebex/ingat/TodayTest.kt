/*
 * Robolectric tests of the Today tab on a 1400dp-high screen. The app is built unlaunched, so each
 * test can add reminders to the test server or connect another account before the first sync and
 * start. One test follows a day: the next reminder shown above the seeded one, the overdue count,
 * a nudge recorded on the server as a follow-up delivery, a call that starts the dialer, and a
 * done mark that reaches the server and lowers the going-out count. The other test checks the
 * empty state.
 */
package com.weldebex.ingat

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.harness.Seed
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.reminder

/** Issue 6: the Today tab on Rina's phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class TodayTest {
    /**
     * Order 0 wraps the app rule, so the zone is set before the app starts and restored only after
     * the app is torn down.
     */
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp(launch = false)

    @Test fun theDayShowsTheHeroFirstCountsTheOverdueAndDoneLeavesTheQueue() {
        val now = Instant.now()
        // The seed has "Take vitamins" at now+2h; an earlier one becomes the hero, a late one is overdue.
        app.addReminder("r_plants", "Water the plants", now.plus(Duration.ofHours(1)), "p_rina")
        app.addReminder("r_laundry", "Fetch the laundry", now.minus(Duration.ofHours(1)), "p_budi")
        app.launch()
        val c = app.compose
        c.onNodeWithText("\u00b7 2 going out", substring = true).assertExists()
        c.onNode(hasText("NEXT UP", substring = true) and hasText("Water the plants")).assertExists()
        val hero = c.onNodeWithText("Water the plants").fetchSemanticsNode().boundsInRoot.top
        // A smaller top in root bounds is higher on screen, so the next reminder must sit above
        // the seeded one.
        assertTrue(hero < c.onNodeWithText("Take vitamins").fetchSemanticsNode().boundsInRoot.top)
        c.onNodeWithText("OVERDUE \u00b7 1").assertExists()

        // Budi has not answered the overdue one: Nudge sends it again, the call opens the dialer.
        c.onNodeWithText("STILL WAITING ON").assertExists()
        c.onNodeWithText("Nudge").performClick()
        // The nudge is checked on the server: the wait ends once any delivery of the overdue
        // reminder is flagged as a follow-up.
        app.waitUntil { app.server.edit { account("acc_rina").reminder("r_laundry").dto.deliveries.any { it.followUp } } }
        c.onNodeWithContentDescription("Call Budi Santoso").performClick()
        c.waitForIdle()
        app.scenario!!.onActivity {
            val dial = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL to "+6281200000002", dial.action to dial.data?.schemeSpecificPart)
        }

        c.onNode(hasContentDescription("Mark done") and hasAnyAncestor(hasText("Take vitamins"))).performClick()
        app.waitUntil { app.server.edit { account("acc_rina").reminder("r_vitamins").dto.status } == "DONE" }
        app.waitUntil(5_000) { c.onAllNodesWithText("Take vitamins").fetchSemanticsNodes().isEmpty() }
        c.onNodeWithText("\u00b7 1 going out", substring = true).assertExists()
    }

    @Test fun withNothingDueTheEmptyStateShows() {
        app.connect(Seed.OTHER)
        app.launch()
        app.compose.onNodeWithText("Nothing goes out today").assertExists()
    }
}
