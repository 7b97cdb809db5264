package com.weldebex.ingat

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.weldebex.ingat.harness.IngatApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.Device

/** Issue 9: connecting on Welcome, the first run, Help. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class WelcomeTest {
    @get:Rule val app = IngatApp(token = null, launch = false, https = true)

    /** Fajar's account has no owner yet: give it a device, so its token connects a new phone. */
    private fun fajarToken(): String = "ingat_dev_fajar_demo_token_0000000001".also { t ->
        app.server.edit { account("acc_fajar").devices += Device("dev_fajar", "Pixel 7", token = t) }
    }

    @Test fun aCodeConnectsThePhoneAndGoesOnToYou() {
        val token = fajarToken()
        app.launch()
        app.compose.onNodeWithText("Connect").performClick()
        app.compose.onNodeWithText("Paste the connection code first.").assertExists()
        assertEquals(false, app.settings.isConfigured)
        app.compose.onNode(hasSetTextAction()).performTextInput(token)
        app.compose.onNodeWithText("Connect").performClick()
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("Tell Ingat who you are", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("sync.example", app.settings.server)
        assertEquals("Fajar Nugroho", app.store.state.value.account?.name)
    }

    @Test fun firstRunSavesYouThenPeopleAndReminderStepsCanBeSkipped() {
        app.connect(fajarToken())
        app.launch()
        app.compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Fajar Nugroho")
        app.compose.onNode(hasSetTextAction() and hasText("WhatsApp number")).performTextInput("0812 3456 7890")
        app.compose.onNodeWithContentDescription("Man 2").performClick()
        app.compose.onNodeWithText("Continue").performClick()
        runCatching {
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("Who you remind").fetchSemanticsNodes().isNotEmpty() }
        }.onFailure { println("DBG " + app.store.phase.value + " " + app.settings.token + " " + app.store.owner + app.compose.onRoot().printToString()); throw it }
        val owner = app.server.edit { account("acc_fajar").owner!! }
        assertEquals(listOf("Fajar Nugroho", "+6281234567890", "man-2"), listOf(owner.name, owner.waNumber, owner.avatar))
        app.compose.onNodeWithText("Skip for now").performClick()
        app.compose.onNodeWithText("I\u2019ll do it later").performClick()
        app.compose.waitForIdle()
        app.scenario!!.onActivity { assertEquals(Screen.Tabs, it.screen) }
    }
}

/** Help from the More tab on Rina's phone: the FAQ, and her questions to the Ingat team. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class HelpTest {
    @get:Rule val app = IngatApp()

    @Test fun askingAndDeletingAQuestionReachesTheServer() {
        app.compose.onNodeWithText("More").performClick()
        app.compose.onNodeWithText("Help").performClick()
        app.compose.onNodeWithText("How do I create a reminder?").performClick()
        app.compose.onNodeWithText("Today or Upcoming", substring = true).assertExists()
        val list = app.compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("How do I add my mother?"))
        app.compose.onNode(hasSetTextAction() and hasText("Your question")).performTextInput("Can I remind a group at 7?")
        app.compose.onNodeWithText("Send").performClick()
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("Can I remind a group at 7?").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf("Can I remind a group at 7?", "How do I add my mother?"),
            app.server.edit { account("acc_rina").questions.sortedByDescending { it.createdAt }.map { it.text } })
        list.performScrollToNode(hasText("Can I remind a group at 7?"))
        app.compose.onAllNodesWithText("✕")[0].performClick()
        app.compose.waitUntil(10_000) { app.compose.onAllNodesWithText("Can I remind a group at 7?").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("How do I add my mother?"), app.server.edit { account("acc_rina").questions.map { it.text } })
    }
}
