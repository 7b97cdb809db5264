/*
 * Exercises Settings screens reached from the More tab and checks that each change lands on the
 * stub server, in the local store or on screen. The helpers turn a list of labels into clicks,
 * find text fields by label, and poll with a long timeout; awaitServer reads one account value
 * inside server.edit until it equals the expected one. Tr.language is global, so an @After hook
 * sets it back to system after every test, whatever language that test left.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.harness.Seed
import com.weldebex.ingat.logic.Tr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 11 on Rina's phone: Settings from the More tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SettingsTest {
    @get:Rule val app = IngatApp()

    /**
     * Tr.language outlives the activity, so a language picked in one test would otherwise carry
     * into the next.
     */
    @After fun englishAgain() { Tr.language.value = "system" }

    /**
     * Clicks each label in turn, so the order of texts is the path through the screens.
     */
    private fun click(vararg texts: String) = texts.forEach { app.compose.onNodeWithText(it).performClick() }
    private fun field(label: String) = app.compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Every wait in this class passes 60_000 to waitUntil instead of its default.
     */
    private fun await(what: () -> Boolean) = app.waitUntil(60_000, what)
    /**
     * Substring match, so a label only has to appear inside a longer text.
     */
    private fun shows(text: String) = app.compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun <T> awaitServer(want: T, read: stubs.server.Account.() -> T) =
        await { app.server.edit { account("acc_rina").read() } == want }

    @Test fun reminderSettingsReachTheServerAndTheSummary() {
        click("More", "Settings", "Reminders")
        // onNode needs exactly one match, so the Reminders screen must have a single toggleable
        // node, the opt-in switch.
        app.compose.onNode(isToggleable()).performClick()
        awaitServer(true) { requireOptIn }
        click("1 hour")
        awaitServer(60) { followUpAfterMinutes }
        // Waiting on the store as well as the server means the app's own copy holds 60 before the
        // next tap changes another setting.
        await { app.store.state.value.account?.followUpAfterMinutes == 60 }
        click("1 day before")
        // One day is 1440 minutes; it joins the 0 and 60 already on the account, in ascending
        // order.
        awaitServer(listOf(0, 60, 1440)) { defaultLeadTimesMinutes }
        app.compose.onNodeWithContentDescription("Back").performClick()
        // The summary joins its parts with a middle dot.
        await { shows("Follow-up 1 hour \u00b7 ask first on") }
    }

    @Test fun advancedConnectsRefusesAWrongTokenAndSavesQuietHours() {
        click("More", "Settings", "Advanced")
        field("Device token").performTextInput("ingat_dev_wrong_token_000000000000001")
        click("Save and connect")
        await { shows("The server did not accept this phone's token.") }
        // Replacement removes the refused token instead of adding to it.
        field("Device token").performTextReplacement(Seed.USER)
        click("Save and connect")
        // A successful connect loads the owner and brings back the tabs, where Today shows.
        await { app.store.owner?.name == "Rina Wijaya" && shows("Today") }
        click("Settings", "Advanced")
        // Worked example: 22:00 is 22 × 60 = 1320 minutes after midnight.
        field("From").performTextReplacement("22:00")
        awaitServer(1320) { owner!!.quietStartMinute }
        // The store must catch up before Until changes, as with the follow-up setting above.
        await { app.store.owner?.quietStartMinute == 1320 }
        // 7.00 with a dot is accepted as 7 × 60 = 420 minutes; reading the pair also checks the
        // start minute was kept.
        field("Until").performTextReplacement("7.00")
        awaitServer(1320 to 420) { owner!!.quietStartMinute to owner!!.quietEndMinute }
    }

    @Test fun aMalformedAddressFailsWithoutBeingKeptAndARotationKeepsThePlace() {
        click("More")
        // Recreates the activity as a rotation would; Settings must still be there to tap.
        app.recreate()
        click("Settings", "Advanced")
        // The space inside the host makes the address fail to parse.
        field("Server address").performTextReplacement("https://my ingat server")
        field("Device token").performTextInput(Seed.OTHER)
        click("Save and connect")
        await { shows("Invalid URL host") }
        // The failed connect must leave server, token and owner as they were before it.
        assertEquals(listOf(app.serverSetting, Seed.USER, "Rina Wijaya"), listOf(app.settings.server, app.settings.token, app.store.owner?.name))
        app.recreate()
        // After another recreation the Advanced screen, with its connect button, is still open.
        app.compose.onNodeWithText("Save and connect").assertExists()
    }

    @Test fun indonesianShowsAtOnceAndAfterARestartAndEnglishComesBack() {
        click("More", "Settings", "Advanced", "Bahasa Indonesia")
        // The labels change at once, with no restart.
        app.compose.onNodeWithText("Lanjutan").assertExists()
        app.scenario!!.close()
        // Resetting the in-memory language means the Indonesian labels after relaunch must come
        // from the saved setting.
        Tr.language.value = "system"
        app.launch(synced = false)
        click("Lainnya", "Pengaturan", "Lanjutan", "English")
        app.compose.onNodeWithText("Advanced").assertExists()
        // Choosing English saves en, not system.
        assertEquals("en", app.settings.appLanguage)
    }

    @Test fun membershipCardShowsThePlanAndRedeemsCoupons() {
        click("More", "Settings", "Rina Wijaya")
        await { shows("solo") }
        app.compose.onNodeWithText("20").assertExists()
        // onNode needs exactly one match, so the card has a single text field, the coupon code.
        app.compose.onNode(hasSetTextAction()).performTextInput("NOPE1")
        click("Redeem")
        await { shows("There is no coupon with the code NOPE1.") }
        app.compose.onNode(hasSetTextAction()).performTextReplacement("WELCOME30")
        click("Redeem")
        await { shows("Done: 30 days free.") && shows("Coupon waiting") }
        // The accepted code is kept on the server's account as its discount.
        assertEquals("WELCOME30", app.server.edit { account("acc_rina").discount?.code })
    }
}
