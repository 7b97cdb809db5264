package com.weldebex.ingat

import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.logic.Grouping.EarlySend
import com.weldebex.ingat.net.DeliveryDTO
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rule behind Upcoming's early entries (the job test's seed has none). */
class TabsRulesTest {
    @Test fun earlySendsAreTheUnsentOnesBeforeTheDueDayOncePerTimeInOrder() {
        fun at(s: String) = Instant.parse("2025-03-${s}Z")
        fun d(state: String, lead: Int, fire: String) = DeliveryDTO("d", "p", lead, "2025-03-${fire}Z", state)
        val sends = Grouping.earlySends(at("12T09:00:00"), listOf(
            d("SCHEDULED", 1440, "11T09:00:00"), d("HELD", 1440, "11T09:00:00"), // one per time
            d("SCHEDULED", 60, "12T08:00:00"), d("SCHEDULED", 0, "12T09:00:00"), // the due day itself
            d("SENT", 2880, "10T09:00:00"), d("SCHEDULED", 2880, "10T09:30:00"), // sent, already past
            d("HELD", 1500, "11T08:00:00"),
        ), at("10T10:00:00"), ZoneOffset.UTC)
        assertEquals(listOf(EarlySend(1500, at("11T08:00:00")), EarlySend(1440, at("11T09:00:00"))), sends)
    }
}
