/*
 * Checks the More tab for an ordinary account and for an admin. The app rule does not launch on
 * its own, so each test can choose the account before calling launch(). The admin map pairs each
 * entry's label with the screen it must open. The ordinary account must see none of these labels
 * and can still open Reports. The admin must see all of them, and each click must land on its
 * screen.
 */
package com.weldebex.ingat

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.weldebex.ingat.harness.IngatApp
import com.weldebex.ingat.harness.Seed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 6: the More tab, for an ordinary and an admin account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class MoreTest {
    @get:Rule val app = IngatApp(launch = false)

    private val admin = mapOf(
        "Users" to Screen.Admin, "User messages" to Screen.AdminInbox, "Pricing" to Screen.AdminPricing,
        "Coupons" to Screen.AdminCoupons, "Payments" to Screen.AdminPayments, "Delivery health" to Screen.AdminHealth,
    )

    @Test fun anOrdinaryAccountSeesNoAdminEntries() {
        app.launch()
        app.openTab("More")
        admin.keys.forEach { app.compose.onNodeWithText(it).assertDoesNotExist() }
        app.compose.onNodeWithText("Reports").performClick()
        app.scenario!!.onActivity { assertEquals(Screen.Reports, it.screen) }
    }

    @Test fun anAdminAccountSeesTheAdminEntriesAndEachOpensItsScreen() {
        // Connects as the admin seed before launch, so the first screen already belongs to that
        // account.
        app.connect(Seed.ADMIN)
        app.launch()
        app.openTab("More")
        for ((label, screen) in admin) {
            app.compose.onNodeWithText(label).performClick()
            app.compose.waitForIdle()
            // Going back after each check returns to More, so the next label can be clicked.
            app.scenario!!.onActivity { assertEquals(screen, it.screen); it.onBackPressedDispatcher.onBackPressed() }
        }
    }
}
