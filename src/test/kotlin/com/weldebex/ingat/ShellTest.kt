package com.weldebex.ingat

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.harness.Seed
import com.weldebex.ingat.logic.Tr
import java.net.URLEncoder
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.reminder

/** Issue 4: where the app starts. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * order = 0 makes Midday the outer rule: it applies before IngatApp sets up and ends after
     * IngatApp tears down.
     */
    @get:Rule(order = 0) val midday = Midday()
    /**
     * token = null starts the phone unpaired, and launch = false leaves starting the activity to
     * the test.
     */
    @get:Rule(order = 1) val app = IngatApp(token = null, launch = false)

    @Test fun aNewInstallShowsWelcomeAConnectedPhoneYouUntilThereIsAnOwnerThenToday() {
        app.launch()
        app.compose.onNodeWithText("Welcome to Ingat").assertExists()
        // Each stage closes the activity before the next launch, so the start screen is chosen
        // afresh.
        app.scenario!!.close()
        app.connect(Seed.USER)
        // Launching without a sync leaves the paired phone without an owner, which brings the
        // screen asking who you are.
        app.launch(synced = false)
        app.compose.onNodeWithText("Tell Ingat who you are", substring = true).assertExists()
        app.scenario!!.close()
        app.launch()
        // After a synced launch the activity is on the tabs with tab 0 selected, whose Today
        // summary is checked next.
        app.scenario!!.onActivity { assertEquals(listOf(Screen.Tabs, 0), listOf(it.screen, it.tab)) }
        app.compose.onNodeWithText("\u00b7 1 going out", substring = true).assertExists()
    }
}

/** Issue 4: the bottom bar, back, and the language chosen in Advanced settings. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp()

    @Test fun eachTabShowsItsScreenAndBackFollowsTheShell() = try {
        val c = app.compose
        // Each pair is a tab label and a text that tab's screen must show.
        for ((tab, mark) in listOf("Upcoming" to "To others", "Messages" to "Name or reminder",
            "People" to "Search name or number", "Today" to "\u00b7 1 going out", "More" to "Reports")) {
            app.openTab(tab)
            c.onNodeWithText(mark, substring = true).assertExists()
        }
        c.onNodeWithText("Settings").performClick()
        c.onNodeWithText("Advanced").performClick()
        // From here the labels are Indonesian, so later checks look for Indonesian text.
        c.onNodeWithText("Bahasa Indonesia").performScrollTo().performClick()
        // The screen's own back goes where MainActivityOnCreateContent says, the system back to the tabs.
        c.onNodeWithContentDescription("Back").performScrollTo().performClick()
        c.onNodeWithText("Notifikasi, sinkron, bahasa").assertExists()
        // Called inside onActivity so the system back runs on the activity's thread.
        app.scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        c.onNodeWithText("Laporan").assertExists()
        c.onNodeWithText("Hari ini").assertExists()
        // The choice is saved as id.
        assertEquals("id", app.settings.appLanguage)
    } finally {
        Tr.language.value = "system"
    }
}

/** Issue 4: an ingat://connect link opens a dialog that pairs the phone. */
@RunWith(RobolectricTestRunner::class)
class PairingLinkTest {
    @get:Rule val app = IngatApp(token = null, launch = false)

    /**
     * The server address is URL-encoded because its own : and / characters would otherwise break
     * the link's query; the token goes in as it is, and the explicit class sends the intent
     * straight to MainActivity.
     */
    private fun open(server: String, token: String) = ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW,
        Uri.parse("ingat://connect?server=${URLEncoder.encode(server, "UTF-8")}&token=$token"), app.context, MainActivity::class.java))

    @Test fun aValidLinkAsksThenConnectsAndSyncsAnInvalidOneShowsNothing() {
        // use closes each scenario, so the second link starts a fresh activity.
        open(app.server.url, "not_a_device_token").use {
            app.compose.onNodeWithText("Welcome to Ingat").assertExists()
            // A token the link check rejects shows no dialog, only Welcome.
            app.compose.onNodeWithText("Connect this device?").assertDoesNotExist()
        }
        open(app.server.url, Seed.USER).use { scenario ->
            app.compose.onNodeWithText("Connect this device?").assertExists()
            // Restricted to nodes inside a dialog, so the dialog's Connect button is clicked and
            // not other text reading Connect.
            app.compose.onNode(hasText("Connect") and hasAnyAncestor(isDialog())).performClick()
            // Welcome gives way once the sync with the link's server has brought Rina's workspace.
            app.waitUntil { app.compose.onAllNodesWithText("Welcome to Ingat").fetchSemanticsNodes().isEmpty() }
            // Server, token and account name all come from the link's server.
            assertEquals(listOf(app.server.url, Seed.USER, "Rina's family"), listOf(app.settings.server, app.settings.token, app.store.state.value.account?.name))
            app.compose.onNodeWithText("Connect this device?").assertDoesNotExist()
            scenario.onActivity { assertEquals(Screen.Tabs, it.screen) }
        }
    }

    @Test fun aRefusedLinkLeavesThePhoneUnpairedAndARotationDoesNotAskAgain() {
        // This token passes the link check, so the dialog appears, but the server refuses it.
        open(app.server.url, "ingat_dev_not_my_code_0000000000099").use { scenario ->
            app.compose.onNode(hasText("Connect") and hasAnyAncestor(isDialog())).performClick()
            app.waitUntil { app.compose.onAllNodesWithText("did not accept", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // Nothing is saved after the refusal.
            assertEquals(false, app.settings.isConfigured)
            // Recreating as a rotation would must not bring the dialog back.
            scenario.recreate()
            app.compose.onNodeWithText("Connect this device?").assertDoesNotExist()
            app.compose.onNodeWithText("Welcome to Ingat").assertExists()
        }
    }
}

/** Issue 4: Today's nudge and call, and how the shell's actions fail. */
@RunWith(RobolectricTestRunner::class)
class TodayActionsTest {
    @get:Rule(order = 0) val midday = Midday()
    @get:Rule(order = 1) val app = IngatApp(launch = false)

    @Test fun nudgeReachesTheServerAndCallDialsThePersonsNumber() {
        // Seeded before launch: an hour overdue and sent to p_budi.
        app.addReminder("r_laundry", "Fetch the laundry", Instant.now().minus(Duration.ofHours(1)), "p_budi")
        app.launch()
        val c = app.compose
        // Counts the server's follow-up deliveries for this reminder; one nudge should add exactly
        // one.
        fun followUps() = app.server.edit { account("acc_rina").reminder("r_laundry").dto.deliveries.count { it.followUp } }
        c.onNode(hasScrollAction()).performScrollToNode(hasText("Nudge"))
        c.onNodeWithText("Nudge").performClick()
        app.waitUntil { followUps() == 1 }
        c.onNode(hasScrollAction()).performScrollToNode(hasContentDescription("Call Budi Santoso"))
        c.onNodeWithContentDescription("Call Budi Santoso").performClick()
        c.waitForIdle()
        app.scenario!!.onActivity {
            // Robolectric records the started intent instead of opening a dialer, so its action
            // and tel: number can be read back.
            val dial = shadowOf(it).nextStartedActivity
            assertEquals(listOf(Intent.ACTION_DIAL, "tel", "+6281200000002"), listOf(dial.action, dial.data!!.scheme, dial.data!!.schemeSpecificPart))
        }
    }

    @Test fun failedActionsShowThroughTheSyncPhase() {
        app.launch()
        // getValue throws if r_form is missing from the store.
        val form = app.store.state.value.reminders.getValue("r_form")
        // Runs the action on the activity's thread, blocking until it ends, then returns the sync
        // phase's message when the phase is Failed, else null.
        fun failure(block: suspend (MainActivity) -> Unit): String? {
            app.scenario!!.onActivity { runBlocking { block(it) } }
            return (app.store.phase.value as? SyncPhase.Failed)?.message
        }
        // Ahmad has not opted in, so the server refuses to nudge him.
        assertEquals("They can't be messaged until they opt in.", failure { textReminder(it, form, "p_ahmad") })
        assertEquals("That item no longer exists on the server.", failure { callReminder(it, form, "p_gone") })
        // An empty list is outside the allowed one to five.
        assertEquals("Give one to five lead times.", failure { it.updateDefaultLeadTimes(emptyList()) })
        // The same failure message also shows on screen.
        app.compose.onNodeWithText("Give one to five lead times.").assertExists()
    }
}
