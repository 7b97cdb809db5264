/*
 * Checks the plain rules the data layer uses, with no Android runner: how Store.describe turns
 * failures into text, which pairing links PairingLink.parse accepts, how Phone.normalize writes
 * numbers, how Grouping picks a Today bucket and list date, how Reports.weeks splits a month, and
 * how reminder and person drafts are validated and turned into request bodies. Each test builds
 * its inputs inline and compares exact outputs. The Today test passes a fixed instant and UTC, so
 * its buckets do not depend on when or where the suite runs.
 */
package com.weldebex.ingat

import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.logic.Grouping.TodayBucket.OVERDUE
import com.weldebex.ingat.logic.Grouping.TodayBucket.QUEUE
import com.weldebex.ingat.logic.PairingLink
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.Phone
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.logic.Reports
import com.weldebex.ingat.net.DeliveryDTO
import com.weldebex.ingat.net.ReportDay
import java.io.IOException
import java.time.Instant
import java.time.ZoneOffset
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** The rules the data jobs rest on: error texts, pairing links, numbers, Today buckets, weeks, drafts. */
class DataRulesTest {

    /**
     * Wraps a status code and body in a Retrofit HttpException, so describe sees what a failed
     * call would give it; Response.error rejects codes below 400, so only error codes can be used
     * here.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Unit>(code, body.toResponseBody("application/json".toMediaType())))

    @Test fun describeGivesTheServersMessageOrAFriendlyOne() {
        // A JSON array of messages is joined in order with "; ".
        assertEquals("Title is required; Due date is required",
            Store.describe(http(422, """{"message":["Title is required","Due date is required"]}""")))
        assertEquals("Plan is full", Store.describe(http(409, """{"message":"Plan is full"}""")))
        // A body that is not JSON falls back to the status code alone.
        assertEquals("Server error 502", Store.describe(http(502, "<html>bad gateway</html>")))
        // For 401 and 404 a fixed text replaces the server's message: "nope" never reaches the
        // user.
        assertEquals("The server did not accept this phone's token. Check it in Settings.",
            Store.describe(http(401, """{"message":"nope"}""")))
        assertEquals("That item no longer exists on the server.", Store.describe(http(404, "{}")))
        // A network failure keeps its own message after a fixed prefix.
        assertEquals("Can't reach the server: timeout", Store.describe(IOException("timeout")))
        // A SaveException's message is shown unchanged.
        assertEquals("Tell Ingat who you are first.", Store.describe(SaveException("Tell Ingat who you are first.")))
    }

    @Test fun pairingLinksNeedAnHttpsOrLocalServerAndADeviceToken() {
        // A valid token is "ingat_dev_" followed by 24 characters; the short suffix tried below is
        // refused.
        val token = "ingat_dev_" + "a".repeat(24)
        // The server is percent-encoded and the token has "+" on both sides; the expected value
        // shows the server decoded with its case kept and the token without the plus signs.
        val link = PairingLink.parse("ingat://connect?server=https%3A%2F%2FSync.Example.org%2Fingat&token=+$token+")
        assertEquals(PairingLink("https://Sync.Example.org/ingat", token), link)
        // serverName is the host alone, lower-cased, with no scheme or path.
        assertEquals("sync.example.org", link!!.serverName)
        assertEquals("10.0.2.2", PairingLink.parse("ingat://connect?server=http://10.0.2.2:8080&token=$token")?.serverName)
        // Plain http to a public host is refused, as is a server carrying user info, a short token
        // or a link whose scheme is not ingat.
        assertNull(PairingLink.parse("ingat://connect?server=http://sync.example.org&token=$token"))
        assertNull(PairingLink.parse("ingat://connect?server=user@sync.example.org&token=$token"))
        assertNull(PairingLink.parse("ingat://connect?server=sync.example.org&token=ingat_dev_short"))
        assertNull(PairingLink.parse("https://connect?server=sync.example.org&token=$token"))
        assertNull(PairingLink.parse(null))
    }

    /**
     * A leading 0 or 0062 becomes +62. Spaces, dashes, dots and parentheses are dropped, but the
     * digit inside the parentheses stays, so "+31 (6) 1234.5678" gives +31612345678.
     */
    @Test fun phoneNumbersBecomeE164() {
        assertEquals("+6281234567890", Phone.normalize("0812-3456-7890"))
        assertEquals("+6281234567890", Phone.normalize("0062 812 3456 7890"))
        assertEquals("+31612345678", Phone.normalize("+31 (6) 1234.5678"))
        // Letters, too few digits, a zero right after "+" and 16 digits are all refused; E.164
        // allows at most 15 digits.
        assertNull(Phone.normalize("+62 abc 123456"))
        assertNull(Phone.normalize("0812"))
        assertNull(Phone.normalize("+0812345678"))
        assertNull(Phone.normalize("+1234567890123456"))
    }

    /**
     * With now at 10:00 UTC on the 10th: a due time of exactly now is still QUEUE, and one minute
     * earlier is OVERDUE. A reminder due tomorrow gets a bucket only through today's deliveries. A
     * SCHEDULED one makes it QUEUE and a MISSED one makes it OVERDUE. After a SENT delivery the
     * due time decides: 09:00 is OVERDUE and 12:00 is QUEUE. A DONE delivery drops it, and a
     * CANCELLED one leaves the due time in charge.
     */
    @Test fun todayBucketsFollowDueTimeAndTodaysDeliveries() {
        val zone = ZoneOffset.UTC
        val now = Instant.parse("2025-03-10T10:00:00Z")
        fun at(s: String) = Instant.parse("2025-03-${s}Z")
        // Builds a delivery whose fire time is written on the same March 2025 day pattern as the
        // due times, so only the state and time vary between cases.
        fun d(state: String, fire: String) = DeliveryDTO("d", "p", 0, "2025-03-${fire}Z", state)
        fun bucket(due: String, vararg ds: DeliveryDTO) = Grouping.todayBucket(at(due), ds.toList(), now, zone)
        assertEquals(QUEUE, bucket("10T10:00:00"))
        assertEquals(OVERDUE, bucket("10T09:59:00"))
        assertNull(bucket("11T09:00:00"))
        assertEquals(QUEUE, bucket("11T09:00:00", d("SCHEDULED", "10T18:00:00")))
        assertEquals(OVERDUE, bucket("11T09:00:00", d("MISSED", "10T08:00:00")))
        assertEquals(OVERDUE, bucket("10T09:00:00", d("SENT", "10T08:00:00")))
        assertEquals(QUEUE, bucket("10T12:00:00", d("SENT", "10T08:00:00")))
        assertNull(bucket("10T09:00:00", d("DONE", "10T08:00:00")))
        assertEquals(QUEUE, bucket("10T12:00:00", d("CANCELLED", "10T08:00:00")))
        // The list shows a later next send instead of the due time.
        assertEquals(at("12T08:00:00"), Grouping.listDate(at("11T08:00:00"), listOf(d("HELD", "12T08:00:00")), now))
    }

    /**
     * Days 1–7 are week 1, 8–14 week 2, and so on. February 2025 has 28 days and gives four weeks,
     * and week 3 has no days but is still listed with zeros. January's 29th and 31st both fall in
     * week 5 (days 29–35).
     */
    @Test fun reportWeeksSplitTheMonthBySevenDays() {
        val feb = Reports.weeks(listOf(
            ReportDay("2025-02-01", 2, 1, 0, 0), ReportDay("2025-02-07", 1, 0, 1, 0),
            ReportDay("2025-02-08", 3, 0, 0, 1), ReportDay("2025-02-28", 4, 4, 0, 0),
        ))
        // sent sums each day's first number: week 1 is 2 + 1 = 3.
        assertEquals(listOf(1 to 3, 2 to 3, 3 to 0, 4 to 4), feb.map { it.index to it.sent })
        // The expected counts fit waiting as the first number less the other three: week 1 is 3 −
        // 1 − 1 = 1, week 2 is 3 − 1 = 2 and week 4 is 4 − 4 = 0.
        assertEquals(listOf(1, 2, 0, 0), feb.map { it.waiting })
        val jan = Reports.weeks(listOf(ReportDay("2025-01-29", 1, 0, 0, 0), ReportDay("2025-01-31", 2, 0, 0, 0)))
        assertEquals(listOf(0, 0, 0, 0, 3), jan.map { it.sent })
        // Even with no days at all, five weeks come back.
        assertEquals(5, Reports.weeks(emptyList()).size)
    }

    /**
     * A valid draft's body keeps the draft's id, trims the title and lists the lead times largest
     * first: {0, 60, 15} becomes [60, 15, 0]. The draft is invalid with a blank title, with no
     * lead times, or with six lead times.
     */
    @Test fun draftsAreValidatedBeforeTheyAreSent() {
        val ok = ReminderDraft(title = " Pay rent ", leadTimes = setOf(0, 60, 15))
        assertTrue(ok.isValid)
        val body = ok.createBody(ZoneOffset.UTC)
        assertEquals(ok.id, body.id)
        assertEquals("Pay rent", body.title)
        assertEquals(listOf(60, 15, 0), body.leadTimesMinutes)
        assertFalse(ok.copy(title = "  ").isValid)
        assertFalse(ok.copy(leadTimes = emptySet()).isValid)
        assertFalse(ok.copy(leadTimes = setOf(0, 5, 15, 60, 180, 1440)).isValid)
        // A template's required field that holds only a space counts as missing, and the draft is
        // then invalid; once the field is filled, the body sends the value trimmed.
        val templated = ok.copy(templateKey = "bill", requiredFields = listOf("amount"), variables = mapOf("amount" to " "))
        assertEquals(listOf("amount"), templated.missingFields)
        assertFalse(templated.isValid)
        assertEquals(mapOf("amount" to "12"), templated.copy(variables = mapOf("amount" to " 12 ")).createBody(ZoneOffset.UTC).variables)

        // A blank name is reported before the number is checked, and a number that Phone.normalize
        // refuses gives the example text.
        assertEquals("Give this person a name.", PersonDraft(name = " ", waNumber = "081234567890").problem)
        assertEquals("Enter a WhatsApp number, for example 0812 3456 7890.", PersonDraft(name = "Ani", waNumber = "12").problem)
        // Aliases are split on commas, trimmed and emptied ones dropped. Repeats are removed with
        // case kept apart, so "Bu, bu , , Bu" gives [Bu, bu]. The email is trimmed and
        // lower-cased.
        val fresh = PersonDraft(name = " Ani ", waNumber = "0812 3456 7890", email = " Ani@X.id ", aliasesText = "Bu, bu , , Bu", askFirst = true)
        assertNull(fresh.problem)
        val p = fresh.body()
        assertEquals(listOf("Ani", "+6281234567890", "ani@x.id", listOf("Bu", "bu")), listOf(p.name, p.waNumber, p.email, p.aliases))
        // With no lead times chosen, a person's body carries 1440 and 0.
        assertEquals(listOf(1440, 0), p.leadTimesMinutes)
        // A new person (no id) sends a generated id and requireOptIn from askFirst; an existing
        // one, as on the next lines, sends neither.
        assertTrue(p.id != null && p.requireOptIn == true)
        val existing = fresh.copy(id = "p1").body()
        assertTrue(existing.id == null && existing.requireOptIn == null)
    }
}
