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
        // A favourite keeps the time of day in the account's zone: 07:30 UTC is 14:30 in Jakarta.
        assertEquals(870, ReminderDraft(dueAt = at("07:30")).favouriteBody("Pills", ZoneId.of("Asia/Jakarta")).timeOfDayMinute)
    }
}
