// A stand-in for the Ingat server, for tests and local runs (not the real server): its state,
// held in memory and seeded from stubs/server/seed.json.
package stubs.server

import com.weldebex.ingat.net.AgendaPushBody
import com.weldebex.ingat.net.CouponDTO
import com.weldebex.ingat.net.DiscountDTO
import com.weldebex.ingat.net.FavouriteDTO
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.PlanPriceDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.SupportDTO
import com.weldebex.ingat.net.TemplateDTO
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Serializable
class Device(
    val id: String,
    val name: String,
    val platform: String = "ANDROID",
    val token: String,
    var lastSeenAt: String? = null,
    var revoked: Boolean = false,
)

/** A reminder with the groups it was addressed to (the DTO only carries the expanded recipients). */
class Reminder(var dto: ReminderDTO, var groupIds: List<String> = emptyList())

@Serializable
class Account(
    val id: String,
    var name: String,
    var plan: String,
    var language: String = "EN",
    var timezone: String = "Asia/Jakarta",
    var requireOptIn: Boolean = false,
    var reminderBalance: Int = 0,
    var planEndsAt: String? = null,
    var isAdmin: Boolean = false,
    var agendaMode: String? = null,
    var agendaTimeMinute: Int? = null,
    var agendaLeadMinutes: Int? = null,
    var agendaInviteAttendees: Boolean? = null,
    var discount: DiscountDTO? = null,
    var followUpAfterMinutes: Int? = null,
    var defaultLeadTimesMinutes: List<Int> = listOf(0),
    var email: String? = null,
    var sandbox: Boolean = false,
    var status: String = "ACTIVE",
    val createdAt: String,
    val devices: MutableList<Device> = mutableListOf(),
    val people: MutableList<PersonDTO> = mutableListOf(),
    val groups: MutableList<GroupDTO> = mutableListOf(),
    val favourites: MutableList<FavouriteDTO> = mutableListOf(),
    val questions: MutableList<SupportDTO> = mutableListOf(),
    @SerialName("reminders") val seedReminders: List<SeedReminder> = emptyList(),
    val redeemed: MutableList<String> = mutableListOf(),
    var agenda: AgendaPushBody? = null,
) {
    @Transient val reminders: MutableList<Reminder> = mutableListOf()
    val owner: PersonDTO? get() = people.firstOrNull { it.isOwner && it.deletedAt == null }
}

/** A reminder of the seed: made through the same code as a created one, then given its outcomes. */
@Serializable
class SeedReminder(
    val id: String,
    val title: String,
    val notes: String? = null,
    val dueAt: String,
    val repeatRule: String? = null,
    val leadTimesMinutes: List<Int> = listOf(0),
    val recipientIds: List<String> = emptyList(),
    val groupIds: List<String> = emptyList(),
    val templateKey: String? = null,
    val variables: Map<String, String>? = null,
    val createdAt: String,
    /** recipientId to DONE, MISSED, READ, REPLY:<text> or FAILED:<error>, applied to its sent deliveries. */
    val outcomes: Map<String, String> = emptyMap(),
)

@Serializable
class Order(
    val id: String,
    val accountId: String,
    val kind: String,
    val plan: String,
    val blocks: Int = 0,
    val reminders: Int = 0,
    val listPriceIdr: Int,
    val discountIdr: Int = 0,
    val amountIdr: Int,
    val status: String,
    val paymentType: String? = null,
    val paidAt: String? = null,
    val createdAt: String,
    val summary: String,
)

@Serializable
class World(
    val accounts: MutableList<Account>,
    val prices: MutableList<PlanPriceDTO>,
    val templates: MutableList<TemplateDTO>,
    val coupons: MutableList<CouponDTO> = mutableListOf(),
    val orders: MutableList<Order> = mutableListOf(),
) {
    fun account(id: String) = accounts.first { it.id == id }
    fun price(plan: String) = prices.firstOrNull { it.plan == plan }

    companion object {
        private val json = Json { ignoreUnknownKeys = false }

        /** stubs/server/seed.json, looked for from the working directory upwards. */
        fun seedFile(): File = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server/seed.json") }.firstOrNull { it.isFile }
            ?: error("stubs/server/seed.json not found from ${File("").absolutePath}")

        /**
         * Reads the seed. Times in it may be relative, resolved in the JVM's zone when read:
         * "now", "now+90m", "now-2h", "now+3d", or "day+1T09:00" (tomorrow at 09:00), "day-35T10:30".
         */
        fun seed(text: String = seedFile().readText(), now: Instant = Instant.now()): World {
            val world = json.decodeFromJsonElement(serializer(), resolve(json.parseToJsonElement(text), now))
            for (a in world.accounts) for (s in a.seedReminders) world.plant(a, s, now)
            world.tick(now)
            for (a in world.accounts) for (s in a.seedReminders) world.settle(a, s)
            return world
        }

        private val relNow = Regex("""now(?:([+-]\d+)([mhd]))?""")
        private val relDay = Regex("""day([+-]\d+)T(\d\d:\d\d)""")

        private fun resolve(e: JsonElement, now: Instant): JsonElement = when (e) {
            is JsonObject -> JsonObject(e.mapValues { resolve(it.value, now) })
            is JsonArray -> JsonArray(e.map { resolve(it, now) })
            is JsonPrimitive -> if (!e.isString) e else {
                relNow.matchEntire(e.content)?.let { m ->
                    val n = m.groupValues[1].ifEmpty { "0" }.toLong()
                    val step = when (m.groupValues[2]) { "m" -> Duration.ofMinutes(n); "h" -> Duration.ofHours(n); else -> Duration.ofDays(n) }
                    JsonPrimitive(now.truncatedTo(ChronoUnit.MINUTES).plus(step).toString())
                } ?: relDay.matchEntire(e.content)?.let { m ->
                    val zone = ZoneId.systemDefault()
                    val day = LocalDate.ofInstant(now, zone).plusDays(m.groupValues[1].toLong())
                    JsonPrimitive(day.atTime(LocalTime.parse(m.groupValues[2])).atZone(zone).toInstant().toString())
                } ?: e
            }
        }
    }
}
