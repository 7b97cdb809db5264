/*
 * Robolectric tests of the first screens and of Help and the agenda settings, on a 411 by 2000dp
 * screen. The private helpers wrap the harness: click walks a chain of labels, shows tells whether
 * any node holds a text, and await and awaitServer poll the screen or the test server's account
 * state for up to a minute. The first class starts unconnected and over https, gives an account
 * with no owner a device token, and drives the connection code and first-run steps. The second
 * class uses the default account to send and delete a help question and to set up a daily agenda
 * from an in-memory calendar.
 */
package com.weldebex.ingat

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.weldebex.ingat.harness.IngatApp
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.calendar.CalendarStub
import stubs.server.Account
import stubs.server.Device

/**
 * Clicks each label in order, so one call follows a path such as More, then Help.
 */
private fun IngatApp.click(vararg texts: String) = texts.forEach { compose.onNodeWithText(it).performClick() }
/**
 * Uses all nodes with substring matching, so several matches or a partial label still count, where
 * a single-node lookup would fail.
 */
private fun IngatApp.shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
private fun IngatApp.await(what: () -> Boolean) = waitUntil(60_000, what)
/** Waits until [read] on Rina's account at the stand-in gives [want]. */
private fun <T> IngatApp.awaitServer(want: T, read: Account.() -> T) = await { server.edit { account("acc_rina").read() } == want }

/** Issue 9 on a phone not connected yet: Welcome's connection code, then the first run. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class WelcomeTest {
    /**
     * With no token the phone starts unconnected on Welcome, and https makes the expected server
     * setting sync.example instead of a loopback URL.
     */
    @get:Rule val app = IngatApp(token = null, launch = false, https = true)

    /** Fajar's account has no owner yet: give it a device, so its token connects a new phone. */
    private fun fajarToken(): String = "ingat_dev_fajar_demo_token_0000000001".also { t ->
        app.server.edit { account("acc_fajar").devices += Device("dev_fajar", "Pixel 7", token = t) }
    }

    @Test fun aCodeConnectsThePhoneAndGoesOnToYou() {
        val token = fajarToken()
        app.launch()
        app.click("Connect")
        app.compose.onNodeWithText("Paste the connection code first.").assertExists()
        // Pressing Connect with an empty field shows a hint and saves nothing.
        assertEquals(false, app.settings.isConfigured)
        app.compose.onNode(hasSetTextAction()).performTextInput(token)
        app.click("Connect")
        app.await { app.shows("Tell Ingat who you are") }
        assertEquals("sync.example", app.settings.server)
        assertEquals("Fajar Nugroho", app.store.state.value.account?.name)
    }

    @Test fun firstRunSavesYouThenPeopleAndReminderStepsCanBeSkipped() {
        app.connect(fajarToken())
        app.launch()
        // Replaces the field's text rather than adding to it, so the saved name is exactly what is
        // typed here.
        app.compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Fajar N.")
        app.compose.onNode(hasSetTextAction() and hasText("WhatsApp number")).performTextInput("0812 3456 7890")
        app.compose.onNodeWithContentDescription("Man 2").performClick()
        app.click("Continue")
        app.await { app.shows("Who you remind") }
        val owner = app.server.edit { account("acc_fajar").owner!! }
        // A local number typed with spaces and a leading 0 is expected back in international form,
        // and the avatar label is expected back as its lower-case dashed key.
        assertEquals(listOf("Fajar N.", "+6281234567890", "man-2"), listOf(owner.name, owner.waNumber, owner.avatar))
        app.click("Skip for now", "I\u2019ll do it later")
        app.compose.waitForIdle()
        app.scenario!!.onActivity { assertEquals(Screen.Tabs, it.screen) }
    }
}

/** Issue 9 on Rina's phone: Help and the Self reminder. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class HelpAndSelfReminderTest {
    @get:Rule val app = IngatApp(launch = false)

    @Test fun askingAndDeletingAQuestionReachesTheServer() {
        app.launch()
        app.click("More", "Help", "How do I create a reminder?")
        app.compose.onNodeWithText("Today or Upcoming", substring = true).assertExists()
        app.compose.onNodeWithText("How do I add my mother?").assertExists()
        app.compose.onNode(hasSetTextAction() and hasText("Your question")).performTextInput("Can I remind a group at 7?")
        app.click("Send")
        app.await { app.shows("Sent. We will answer here.") && app.shows("Can I remind a group at 7?") }
        app.awaitServer(listOf("Can I remind a group at 7?", "How do I add my mother?")) { questions.sortedByDescending { it.createdAt }.map { it.text } }
        // The first delete mark must belong to the new question, because afterwards only the older
        // question is left on the server.
        app.compose.onAllNodesWithText("✕")[0].performClick()
        app.await { !app.shows("Can I remind a group at 7?") }
        app.awaitServer(listOf("How do I add my mother?")) { questions.map { it.text } }
        // A phone with no mail app keeps the screen.
        shadowOf(app.context as Application).checkActivities(true)
        app.compose.onNode(hasScrollAction()).performScrollToNode(hasText("Email us"))
        app.click("Email us")
        app.compose.onNodeWithText("Email us").assertExists()
    }

    @Test fun aDailyAgendaWithACalendarIsSavedAndSummarised() {
        val cal = CalendarStub.install()
        shadowOf(app.context as Application).grantPermissions(Manifest.permission.READ_CALENDAR)
        cal.calendars += CalendarStub.Calendar(7, "Work", "rina@example.com")
        val begin = LocalDate.now().plusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // A 30-minute event (1,800,000 ms) tomorrow at 10:00 local time, in calendar 7.
        cal.events += CalendarStub.Event(70, 7, "Standup", begin, begin + 1_800_000)
        app.launch()
        app.click("More", "Settings", "Your calendar", "Self reminder")
        app.compose.onAllNodes(isToggleable())[0].performClick()
        app.awaitServer("DAILY") { agendaMode }
        app.click("Change", "Save")
        // Saving the time unchanged must store 1140, the minutes after midnight for 19:00.
        app.awaitServer(19 * 60) { agendaTimeMinute }
        app.compose.onAllNodes(isToggleable())[3].performClick()
        app.awaitServer(listOf("Standup")) { agenda?.events.orEmpty().map { it.title } }
        assertEquals(setOf(7L), app.settings.agendaCalendarIds)
        app.compose.onNodeWithContentDescription("Back").performClick()
        app.compose.onNodeWithText("Daily agenda").assertExists()
        app.compose.onNodeWithContentDescription("Back").performClick()
        app.compose.onNodeWithText("Self reminder daily agenda").assertExists()
    }
}
