package com.weldebex.ingat

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.weldebex.ingat.harness.IngatApp
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone
import org.junit.rules.ExternalResource
import stubs.server.SeedReminder
import stubs.server.plant

/** Sets the JVM's zone so that the clock reads midday: the tabs and the seed count days in it. */
class Midday : ExternalResource() {
    private val saved = TimeZone.getDefault()
    override fun before() = TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - Instant.now().atOffset(ZoneOffset.UTC).hour)))
    override fun after() = TimeZone.setDefault(saved)
}

/** Adds a reminder of Rina's on the stand-in, due at [due], to [to], created a day before. */
fun IngatApp.addReminder(id: String, title: String, due: Instant, to: String) = server.edit {
    plant(account("acc_rina"), SeedReminder(id, title, dueAt = due.toString(), recipientIds = listOf(to),
        createdAt = due.minus(Duration.ofDays(1)).toString()), Instant.now())
}

/** Clicks the bottom bar's [label]. */
fun IngatApp.openTab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()
