// A stand-in for the Ingat server, for tests and local runs (not the real server). It answers the
// app's calls (net/IngatApi.kt, net/IngatPublicApi.kt) under /api/v1/ with the app's own DTOs,
// working on in-memory state seeded from stubs/server/seed.json. Errors are JSON {"message": ...}
// with 400 (bad body), 401 (unknown token), 403 (not admin), 404 (unknown id) or 409 (conflict).
//
// Alone:  mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.server.ServerKt -Dstub.port=8080
// (add -Dstub.https=true to serve https with stubs/server/stub.p12, for the host sync.example).
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.weldebex.ingat.net.ActiveBody
import com.weldebex.ingat.net.AgendaPushBody
import com.weldebex.ingat.net.CodeBody
import com.weldebex.ingat.net.CouponBody
import com.weldebex.ingat.net.CouponDTO
import com.weldebex.ingat.net.CreateReminderBody
import com.weldebex.ingat.net.DetachResultDTO
import com.weldebex.ingat.net.DeviceDTO
import com.weldebex.ingat.net.DiscountDTO
import com.weldebex.ingat.net.FavouriteBody
import com.weldebex.ingat.net.FavouriteDTO
import com.weldebex.ingat.net.GoogleSignInBody
import com.weldebex.ingat.net.GroupBody
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.InviteResult
import com.weldebex.ingat.net.OwnerBody
import com.weldebex.ingat.net.PersonBody
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.PlanPricePatch
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.SignInAccount
import com.weldebex.ingat.net.SignInResult
import com.weldebex.ingat.net.SupportDTO
import com.weldebex.ingat.net.SyncResponse
import com.weldebex.ingat.net.TextBody
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class Reply(val code: Int, val type: String, val body: ByteArray)

val wire = Json { encodeDefaults = true; explicitNulls = false }
val strict = Json { }

inline fun <reified T> ok(v: T) = Reply(200, "application/json", wire.encodeToString(v).toByteArray())
val empty = Reply(204, "application/json", ByteArray(0))

/** One request: method, path below /api/v1/, query, body, and the ids matched by [at]. */
class Call(ex: HttpExchange, val now: Instant) {
    val method: String = ex.requestMethod
    val parts = ex.requestURI.rawPath.removePrefix("/api/v1/").split('/').map { URLDecoder.decode(it, "UTF-8") }
    val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
    val text = ex.requestBody.readBytes().decodeToString()
    var ids = listOf<String>()

    /** Whether this is [m] on [pattern] ("*" matches one segment, kept in [ids]). */
    fun at(m: String, pattern: String): Boolean {
        val ps = pattern.split('/')
        if (m != method || ps.size != parts.size) return false
        if (ps.indices.any { ps[it] != "*" && ps[it] != parts[it] }) return false
        ids = ps.indices.filter { ps[it] == "*" }.map { parts[it] }
        return true
    }

    inline fun <reified T> body(): T = try { strict.decodeFromString<T>(text) } catch (e: Exception) { bad("Bad body: ${e.message}") }
    fun json(): JsonObject = runCatching { strict.parseToJsonElement(text).jsonObject }.getOrNull() ?: bad("Bad body: expected a JSON object")
}

class IngatStub(val world: World = World.seed()) {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    val port: Int get() = server!!.address.port
    val url: String get() = "http://127.0.0.1:$port"

    /** Starts on [port] (0: a free one) of [host]; with [https], from stubs/server/stub.p12 (sync.example, localhost, 127.0.0.1). */
    fun start(port: Int = 0, https: Boolean = false, host: InetAddress = InetAddress.getLoopbackAddress()): IngatStub {
        val at = InetSocketAddress(host, port)
        val s = if (https) HttpsServer.create(at, 0).apply { httpsConfigurator = HttpsConfigurator(tls()) } else HttpServer.create(at, 0)
        s.createContext("/") { answer(it) }
        pool = Executors.newCachedThreadPool { r -> Thread(r, "ingat-stub").apply { isDaemon = true } }
        s.executor = pool
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** Reads or changes the state as the server would (after sending what is due), between requests. */
    fun <T> edit(block: World.() -> T): T = synchronized(world) { world.tick(Instant.now()); world.block() }

    private fun answer(ex: HttpExchange) {
        val reply = try {
            synchronized(world) {
                val c = Call(ex, Instant.now())
                world.tick(c.now)
                world.route(c)
            }
        } catch (e: Http) {
            Reply(e.code, "application/json", wire.encodeToString(JsonObject(mapOf("message" to JsonPrimitive(e.message)))).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, "application/json", wire.encodeToString(JsonObject(mapOf("message" to JsonPrimitive(e.toString())))).toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        ex.close()
    }

    private fun tls(): SSLContext {
        val pass = "ingatstub".toCharArray()
        val ks = KeyStore.getInstance("PKCS12", "SUN")
        File(World.seedFile().parentFile, "stub.p12").inputStream().use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(ks, pass) }
        // Under Robolectric, Conscrypt is the first security provider and SunJSSE's engine fails there.
        val provider = if (java.security.Security.getProvider("Conscrypt") != null) "Conscrypt" else "SunJSSE"
        return SSLContext.getInstance("TLS", provider).apply { init(kmf.keyManagers, null, null) }
    }
}

fun World.route(c: Call): Reply {
    val now = c.now
    val t = now.toString()
    if (c.at("POST", "auth/google")) return ok(signIn(c.body(), now))
    val a = accounts.firstOrNull { acc -> acc.devices.any { it.token == c.token && !it.revoked } }
        ?: fail(401, "This device token is not known here.")
    a.devices.first { it.token == c.token }.lastSeenAt = t
    return when {
        c.at("GET", "sync") -> {
            val since = c.query["since"]?.let { runCatching { Instant.parse(it) }.getOrNull() }
            fun fresh(updatedAt: String, deletedAt: String?) = if (since == null) deletedAt == null else Instant.parse(updatedAt) >= since
            ok(SyncResponse(
                serverTime = t, full = since == null, account = dto(a),
                reminders = a.reminders.map { it.dto }.filter { fresh(it.updatedAt, it.deletedAt) },
                recipients = a.people.filter { fresh(it.updatedAt, it.deletedAt) },
                groups = a.groups.filter { fresh(it.updatedAt, it.deletedAt) },
            ))
        }

        // ---- People
        c.at("PUT", "recipients/me") -> {
            val b = c.body<OwnerBody>()
            // A blank number keeps the one the owner has.
            val fields = JsonObject(wire.encodeToJsonElement(b).jsonObject.filterKeys { it != "waNumber" || b.waNumber.isNotBlank() })
            val owner = a.owner
            val p = if (owner != null) a.patch(owner, fields, now) else a.patch(
                PersonDTO(newId("p"), "", waNumber = "", language = a.language, isOwner = true, status = "ACTIVE", updatedAt = t), fields, now,
            )
            b.language?.let { a.language = it }
            a.people.put(p)
            ok(p)
        }
        c.at("POST", "recipients") -> {
            val b = c.body<PersonBody>()
            val id = b.id ?: newId("p")
            if (a.people.any { it.id == id }) fail(409, "This person exists already.")
            val status = if (b.requireOptIn ?: a.requireOptIn) "PENDING" else "ACTIVE"
            val p = a.patch(PersonDTO(id, "", waNumber = "", language = a.language, status = status, updatedAt = t), wire.encodeToJsonElement(b).jsonObject, now)
            a.people += p
            ok(p)
        }
        c.at("PATCH", "recipients/*") -> {
            // A whole PersonBody (it always holds name and waNumber) sets every field it has; email and avatar only when given.
            val f = c.json()
            val fields = if ("name" in f && "waNumber" in f) wire.encodeToJsonElement(c.body<PersonBody>()).jsonObject else f
            val p = a.patch(a.person(c.ids[0]), fields, now)
            a.people.put(p)
            ok(p)
        }
        c.at("DELETE", "recipients/*") -> {
            val p = a.person(c.ids[0])
            if (p.isOwner) fail(409, "You can't delete yourself.")
            a.people.put(p.copy(deletedAt = t, updatedAt = t))
            a.groups.replaceAll { g -> if (p.id in g.memberIds) g.copy(memberIds = g.memberIds - p.id, updatedAt = t) else g }
            for (r in a.reminders) if (r.dto.deliveries.any { it.recipientId == p.id && it.pending() }) {
                r.dto = r.dto.copy(updatedAt = t, deliveries = r.dto.deliveries.cancelled { it.recipientId == p.id })
            }
            empty
        }
        c.at("POST", "recipients/*/invite") -> ok(InviteResult(sent = a.person(c.ids[0]).status != "STOPPED"))
        c.at("POST", "recipients/*/activate") -> {
            val p = a.person(c.ids[0])
            if (p.status == "STOPPED") fail(409, "This person replied STOP; they have to write to Ingat again first.")
            val q = if (p.status == "ACTIVE") p else p.copy(status = "ACTIVE", updatedAt = t).also { a.people.put(it); a.release(it.id, now) }
            ok(q)
        }

        // ---- Groups
        c.at("POST", "groups") -> {
            val b = c.body<GroupBody>()
            val id = b.id ?: newId("g")
            if (a.groups.any { it.id == id }) fail(409, "This group exists already.")
            ok(GroupDTO(id, a.groupName(b.name, id), b.memberIds.map { a.person(it).id }.distinct(), t).also { a.groups += it })
        }
        c.at("PATCH", "groups/*") -> {
            val g = a.group(c.ids[0])
            val b = c.body<GroupBody>()
            ok(g.copy(name = a.groupName(b.name, g.id), memberIds = b.memberIds.map { a.person(it).id }.distinct(), updatedAt = t)
                .also { n -> a.groups.replaceAll { if (it.id == n.id) n else it } })
        }
        c.at("DELETE", "groups/*") -> {
            val g = a.group(c.ids[0])
            a.groups.replaceAll { if (it.id == g.id) g.copy(deletedAt = t, updatedAt = t) else it }
            empty
        }

        // ---- Favourites
        c.at("GET", "favourites") -> ok(a.favourites.sortedBy { it.name.lowercase() })
        c.at("POST", "favourites") -> {
            val b = c.body<FavouriteBody>()
            if (b.name.isBlank() || b.title.isBlank()) bad("A favourite needs a name and a title.")
            val id = b.id ?: newId("f")
            if (a.favourites.any { it.id == id }) fail(409, "This favourite exists already.")
            b.recipientIds.forEach { a.person(it) }
            b.groupIds.forEach { a.group(it) }
            checkRule(b.repeatRule)
            val f = FavouriteDTO(id, b.name.trim(), b.title.trim(), b.notes, b.templateKey, b.variables, b.recipientIds, b.groupIds,
                leads(b.leadTimesMinutes), b.repeatRule, b.calendarKind, b.timeOfDayMinute?.let { minuteOfDay(it) })
            a.favourites += f
            ok(f)
        }
        c.at("DELETE", "favourites/*") -> {
            if (!a.favourites.removeIf { it.id == c.ids[0] }) fail(404, "No such favourite: ${c.ids[0]}")
            empty
        }

        // ---- Reminders
        c.at("POST", "reminders") -> {
            val b = c.body<CreateReminderBody>()
            if (a.reminders.any { it.dto.id == b.id }) fail(409, "This reminder exists already.")
            val base = ReminderDTO(
                id = b.id, title = b.title.trim(), notes = b.notes, dueAt = instant(b.dueAt).toString(), timezone = b.timezone,
                repeatRule = b.repeatRule, source = b.source, status = "ACTIVE", calendarKind = b.calendarKind,
                templateKey = b.templateKey, variables = b.variables, leadTimesMinutes = b.leadTimesMinutes, createdAt = t, updatedAt = t,
            )
            check(base)
            ok(a.make(base, b.recipientIds, b.groupIds, now).also { a.reminders += it }.dto)
        }
        c.at("PATCH", "reminders/*") -> ok(a.reminder(c.ids[0]).also { patch(a, it, c.json(), now) }.dto)
        c.at("POST", "reminders/*/skip") -> ok(a.reminder(c.ids[0]).also { a.skip(it, now) }.dto)
        c.at("POST", "reminders/*/detach") -> {
            val r = a.reminder(c.ids[0])
            ok(DetachResultDTO(occurrence = a.detach(r, now).dto, series = r.dto))
        }
        c.at("POST", "reminders/*/recipients/*/nudge") -> ok(a.reminder(c.ids[0]).also { a.nudge(it, c.ids[1], now) }.dto)
        c.at("POST", "reminders/*/recipients/*/done") -> {
            val r = a.reminder(c.ids[0])
            if (r.dto.recipients.none { it.recipientId == c.ids[1] }) fail(404, "This person is not on the reminder.")
            r.confirm(c.ids[1], t, "APP")
            ok(r.dto)
        }
        c.at("POST", "reminders/*/close") -> ok(a.reminder(c.ids[0]).also { it.close(now) }.dto)
        c.at("DELETE", "reminders/*") -> { a.reminder(c.ids[0]).delete(now); empty }

        // ---- Account, agenda, support, templates
        c.at("GET", "accounts/me") -> ok(dto(a))
        c.at("PATCH", "accounts/me") -> { a.patch(c.json()); ok(dto(a)) }
        c.at("PUT", "agenda/events") -> { a.agenda = c.body<AgendaPushBody>(); empty }
        c.at("GET", "support") -> ok(a.questions.sortedByDescending { Instant.parse(it.createdAt) })
        c.at("POST", "support") -> {
            val text = c.body<TextBody>().text.trim().ifEmpty { bad("Write your question first.") }
            ok(SupportDTO(newId("q"), text, "OPEN", createdAt = t).also { a.questions += it })
        }
        c.at("DELETE", "support/*") -> {
            if (!a.questions.removeIf { it.id == c.ids[0] }) fail(404, "No such question: ${c.ids[0]}")
            empty
        }
        c.at("GET", "templates") -> ok(templates.toList())

        // ---- Reports, prices, coupons
        c.at("GET", "reports/monthly") -> ok(monthly(a, month(c.query["month"]), now))
        c.at("GET", "reports/monthly.pdf") -> Reply(200, "application/pdf", monthlyPdf(a, month(c.query["month"]), now))
        c.at("GET", "reports/messages.pdf") -> Reply(200, "application/pdf", messagesPdf(a, instant(c.query["from"]), instant(c.query["to"])))
        c.at("GET", "pricing") -> ok(prices.toList())
        c.at("POST", "coupons/redeem") -> ok(redeem(a, c.body<CodeBody>().code, now))

        // ---- Admin console
        c.parts[0] == "admin" -> { a.admin(); admin(c) }
        else -> fail(404, "No such endpoint: ${c.method} /api/v1/${c.parts.joinToString("/")}")
    }
}

private fun World.admin(c: Call): Reply {
    val now = c.now
    return when {
        c.at("GET", "admin/accounts") -> ok(overview(now))
        c.at("GET", "admin/accounts/*") -> ok(detail(accounts.firstOrNull { it.id == c.ids[0] } ?: fail(404, "No such account: ${c.ids[0]}"), now))
        c.at("GET", "admin/delivery-health") -> ok(health(c.query["days"]?.toIntOrNull() ?: bad("days must be a number"), now))
        c.at("GET", "admin/support") -> ok(accounts.flatMap { a -> a.questions.map { support(a, it) } }.sortedByDescending { Instant.parse(it.createdAt) })
        c.at("POST", "admin/support/*/reply") -> {
            val a = accounts.firstOrNull { acc -> acc.questions.any { it.id == c.ids[0] } } ?: fail(404, "No such question: ${c.ids[0]}")
            val text = c.body<TextBody>().text.trim().ifEmpty { bad("Write a reply first.") }
            val q = a.questions.first { it.id == c.ids[0] }.copy(reply = text, repliedAt = now.toString(), status = "ANSWERED")
            a.questions.replaceAll { if (it.id == q.id) q else it }
            ok(support(a, q))
        }
        c.at("GET", "admin/coupons") -> ok(coupons.sortedByDescending { Instant.parse(it.createdAt) })
        c.at("POST", "admin/coupons") -> ok(makeCoupon(c.body(), now))
        c.at("PATCH", "admin/coupons/*") -> {
            val old = coupons.firstOrNull { it.id == c.ids[0] } ?: fail(404, "No such coupon: ${c.ids[0]}")
            ok(old.copy(active = c.body<ActiveBody>().active).also { n -> coupons.replaceAll { if (it.id == n.id) n else it } })
        }
        c.at("PUT", "admin/pricing/*") -> {
            val old = price(c.ids[0]) ?: fail(404, "No such plan: ${c.ids[0]}")
            val b = c.body<PlanPricePatch>()
            if (listOfNotNull(b.includedPerMonth, b.priceIdr, b.blockSize, b.blockPriceIdr).any { it < 0 }) bad("Prices and counts can't be negative.")
            val n = old.copy(
                label = b.label?.trim()?.ifEmpty { bad("A plan needs a label.") } ?: old.label,
                includedPerMonth = b.includedPerMonth ?: old.includedPerMonth, priceIdr = b.priceIdr ?: old.priceIdr,
                blockSize = b.blockSize ?: old.blockSize, blockPriceIdr = b.blockPriceIdr ?: old.blockPriceIdr,
            )
            prices.replaceAll { if (it.plan == n.plan) n else it }
            ok(n)
        }
        c.at("GET", "admin/orders") -> ok(orders(c.query["from"], c.query["to"], c.query["name"]))
        c.at("GET", "admin/orders.csv") -> Reply(200, "text/csv", ordersCsv(orders(c.query["from"], c.query["to"], c.query["name"])).toByteArray())
        else -> fail(404, "No such endpoint: ${c.method} /api/v1/${c.parts.joinToString("/")}")
    }
}

fun MutableList<PersonDTO>.put(p: PersonDTO) { if (any { it.id == p.id }) replaceAll { if (it.id == p.id) p else it } else add(p) }

fun Account.groupName(name: String, self: String): String {
    val n = name.trim().ifEmpty { bad("Give the group a name.") }
    if (groups.any { it.id != self && it.deletedAt == null && it.name.equals(n, true) }) fail(409, "There is a group called $n already.")
    return n
}

/** Sets the given account fields (AccountPatch, AgendaSettingsBody or any JSON subset); a null agenda field is left as it is. */
fun Account.patch(f: JsonObject) {
    for ((k, v) in f) when (k) {
        "name" -> name = v.str()?.trim()?.ifEmpty { null } ?: bad("Give the workspace a name.")
        "language" -> language = v.str() ?: bad("Give a language.")
        "timezone" -> timezone = zone(v.str()).id
        "requireOptIn" -> requireOptIn = v.bool()
        "followUpAfterMinutes" -> followUpAfterMinutes = v.takeUnless { it is JsonNull }?.int()
            ?.also { if (it <= 0) bad("A follow-up comes 1 minute or more after the reminder.") }
        "defaultLeadTimesMinutes" -> defaultLeadTimesMinutes = leads(v.ints())
        "agendaMode" -> v.str()?.let { agendaMode = it.takeIf { m -> m in setOf("OFF", "DAILY", "EACH", "BOTH") } ?: bad("Unknown agenda mode: $it") }
        "agendaTimeMinute" -> v.takeUnless { it is JsonNull }?.let { agendaTimeMinute = minuteOfDay(it.int()) }
        "agendaLeadMinutes" -> v.takeUnless { it is JsonNull }?.let { agendaLeadMinutes = it.int().takeIf { m -> m >= 0 } ?: bad("A lead time can't be negative.") }
        "agendaInviteAttendees" -> v.takeUnless { it is JsonNull }?.let { agendaInviteAttendees = it.bool() }
        else -> bad("Unknown account field: $k")
    }
}

/** Google sign-in: the id token's claims (email, nonce, name) are read, not verified; an unknown email gets a new account. */
fun World.signIn(b: GoogleSignInBody, now: Instant): SignInResult {
    val claims = runCatching {
        strict.parseToJsonElement(Base64.getUrlDecoder().decode(b.idToken.split('.')[1]).decodeToString()).jsonObject
    }.getOrNull() ?: fail(401, "Google did not vouch for this sign-in.")
    fun claim(k: String) = claims[k]?.jsonPrimitive?.contentOrNull
    val email = claim("email")?.lowercase() ?: fail(401, "Google did not give an email address.")
    if (b.nonce != null && claim("nonce") != b.nonce) fail(401, "This sign-in was not made for this request.")
    val a = accounts.firstOrNull { it.email.equals(email, true) }
        ?: Account(newId("acc"), claim("name") ?: email, "solo", email = email, createdAt = now.toString()).also { accounts += it }
    val dev = Device(newId("dev"), b.deviceName, b.platform, "ingat_dev_" + UUID.randomUUID().toString().replace("-", ""), now.toString())
    a.devices += dev
    return SignInResult(SignInAccount(a.id, a.name, a.plan, a.language, a.timezone), DeviceDTO(dev.id, dev.name, dev.platform), dev.token)
}

fun World.redeem(a: Account, code: String, now: Instant): DiscountDTO {
    val c = coupons.firstOrNull { it.code.equals(code.trim(), true) } ?: bad("There is no coupon with the code ${code.trim()}.")
    when {
        !c.active -> fail(409, "This code is switched off.")
        c.expiresAt?.let { Instant.parse(it) <= now } == true -> fail(409, "This code has expired.")
        c.maxRedemptions?.let { c.redemptions >= it } == true -> fail(409, "This code has been used up.")
        c.plan != null && c.plan != a.plan -> fail(409, "This code is for the ${c.plan?.let { price(it)?.label } ?: c.plan} plan.")
        c.code in a.redeemed -> fail(409, "You have used this code already.")
    }
    coupons.replaceAll { if (it.id == c.id) it.copy(redemptions = it.redemptions + 1) else it }
    a.redeemed += c.code
    if (c.kind == "freeTokens") a.reminderBalance += c.value
    else a.planEndsAt = maxOf(a.planEndsAt?.let { Instant.parse(it) } ?: now, now).plusSeconds(c.value * 86_400L).toString()
    val summary = when (c.kind) {
        "freeTokens" -> "${c.value} free reminders"
        "freeTrial" -> "${c.value}-day free trial"
        else -> "${c.value} days free"
    }
    return DiscountDTO(c.code, c.kind, c.value, summary).also { a.discount = it }
}

fun World.makeCoupon(b: CouponBody, now: Instant): CouponDTO {
    if (b.kind !in setOf("freeMonth", "freeTokens", "freeTrial")) bad("Unknown coupon kind: ${b.kind}")
    if (b.value <= 0) bad("A coupon needs a value above 0.")
    val plan = b.plan?.ifBlank { null }?.also { if (price(it) == null) bad("Unknown plan: $it") }
    val code = b.code?.trim()?.uppercase()?.ifEmpty { null }
        ?: generateSequence { (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") }.first { n -> coupons.none { it.code == n } }
    if (coupons.any { it.code.equals(code, true) }) fail(409, "The code $code exists already.")
    val c = CouponDTO(
        id = newId("c"), code = code, kind = b.kind, value = b.value, plan = plan, maxRedemptions = b.maxRedemptions?.takeIf { it > 0 },
        redemptions = 0, expiresAt = b.expiresAt?.let { instant(it).toString() }, active = true, note = b.note?.ifBlank { null },
        createdAt = now.toString(),
    )
    coupons += c
    return c
}

fun main(args: Array<String>) {
    // Under Maven, -Dexec.args would also reach the build's own exec step, so the port comes as -Dstub.port.
    val port = (args.getOrNull(0) ?: System.getProperty("stub.port"))?.toInt() ?: 8080
    val https = args.getOrNull(1) == "https" || System.getProperty("stub.https") == "true"
    val stub = IngatStub().start(port, https, InetAddress.getByName("0.0.0.0"))
    println("Ingat server stand-in on ${if (https) "https" else "http"}://127.0.0.1:${stub.port}/ (seed ${World.seedFile()})")
    stub.world.accounts.forEach { a -> a.devices.forEach { println("  ${a.name}${if (a.isAdmin) " (admin)" else ""}: token ${it.token}") } }
    Thread.currentThread().join()
}
