/*
 * Tests "Sign in with Google" on Welcome, starting with no device token and an https server, with
 * GoogleAccountStub answering for the phone's credential service. Each test taps the button, waits
 * for a text on screen, then checks both the phone's settings and the server's accounts. A new
 * account leaves the phone holding the server name and the device token the server made for it. A
 * token bound to another nonce is refused, leaving settings unconfigured and creating no account.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weldebex.ingat.harness.IngatApp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.signin.GoogleAccountStub

/** Issue 17: "Sign in with Google" on Welcome, through the phone's credential service (stubs/signin) to sync.example. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class GoogleSignInTest {
    @get:Rule val app = IngatApp(token = null, https = true)
    /**
     * Field initializers run before the rule is applied, so the stub is installed before the app
     * starts.
     */
    private val google = GoogleAccountStub().install()

    private fun signInAndWaitFor(text: String) {
        app.compose.onNodeWithText("Sign in with Google").performClick()
        app.waitUntil { app.compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun aNewGoogleAccountLinksThePhoneAndGoesOnToYou() {
        signInAndWaitFor("Tell Ingat who you are")
        // single() also checks that exactly one account has this email and that it has exactly one
        // device.
        val device = app.server.edit { accounts.single { it.email == google.email }.devices.single() }
        assertEquals(listOf("sync.example", device.token), listOf(app.settings.server, app.settings.token))
        assertEquals(google.name, app.store.state.value.account?.name)
    }

    @Test fun aTokenMadeForAnotherNonceIsRefused() {
        google.otherNonce = "0".repeat(64)
        signInAndWaitFor("did not accept")
        assertEquals(false, app.settings.isConfigured)
        assertEquals(false, app.server.edit { accounts.any { it.email == google.email } })
    }
}
