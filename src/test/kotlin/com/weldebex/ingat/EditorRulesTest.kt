package com.weldebex.ingat

import com.weldebex.ingat.logic.ReminderDraft
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test

/** The times the reminder editor starts from. */
class EditorRulesTest {
    private fun at(s: String) = Instant.parse("2025-03-01T${s}:00Z")

    @Test fun newTimesSnapToTheHourAndAFavouriteTooCloseMovesToTomorrow() {
        assertEquals(at("11:00"), ReminderDraft.nextSensibleTime(at("10:05"), ZoneOffset.UTC))
        assertEquals(at("11:00"), ReminderDraft.nextSensibleTime(at("10:30"), ZoneOffset.UTC))
        assertEquals(at("09:00"), ReminderDraft.nextMoment(540, at("08:50"), ZoneOffset.UTC))
        assertEquals(at("09:00").plusSeconds(86_400), ReminderDraft.nextMoment(540, at("08:57"), ZoneOffset.UTC))
        // Across a change to summer time the favourite keeps its wall-clock time, today and tomorrow.
        val berlin = ZoneId.of("Europe/Berlin")
        assertEquals(Instant.parse("2026-03-29T07:00:00Z"), ReminderDraft.nextMoment(540, Instant.parse("2026-03-29T06:00:00Z"), berlin))
        assertEquals(Instant.parse("2026-03-29T07:00:00Z"), ReminderDraft.nextMoment(540, Instant.parse("2026-03-28T08:00:00Z"), berlin))
        // A favourite keeps the time of day in the account's zone: 07:30 UTC is 14:30 in Jakarta.
        assertEquals(870, ReminderDraft(dueAt = at("07:30")).favouriteBody("Pills", ZoneId.of("Asia/Jakarta")).timeOfDayMinute)
    }
}
