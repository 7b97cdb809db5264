package com.weldebex.ingat.harness

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HarnessTest {
    @get:Rule val app = IngatApp()

    @Test fun thePhoneSyncsTheSeedAndMainActivityStarts() {
        assertEquals("Rina's family", app.store.state.value.account?.name)
        assertEquals(app.server.edit { account("acc_rina").people.count { it.deletedAt == null } }, app.store.state.value.people.size)
        app.scenario!!.onActivity { assertEquals(app.server.url, it.settings.server) }
    }
}
