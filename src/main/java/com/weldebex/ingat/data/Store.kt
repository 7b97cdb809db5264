package com.weldebex.ingat.data

import android.content.Context
import com.weldebex.ingat.net.ApiFactory
import com.weldebex.ingat.net.AccountPatch
import com.weldebex.ingat.net.AgendaSettingsBody
import com.weldebex.ingat.net.CouponBody
import com.weldebex.ingat.net.CouponDTO
import com.weldebex.ingat.net.CreateReminderBody
import com.weldebex.ingat.net.FavouriteBody
import com.weldebex.ingat.net.FavouriteDTO
import com.weldebex.ingat.net.GroupBody
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.IngatApi
import com.weldebex.ingat.net.OwnerBody
import com.weldebex.ingat.net.PersonBody
import com.weldebex.ingat.net.PersonDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.notify.ReminderNotifications
import com.weldebex.ingat.widget.TodayWidget
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import retrofit2.HttpException
import retrofit2.Response

/**
 * One source of truth for everything the app shows.
 *
 * Holds the last snapshot received from the server and persists it between
 * launches. Reminder edits are applied locally right away and queued when the
 * server cannot be reached; edits to people, groups, favourites and the
 * account are online-only.
 */
class Store(context: Context, val settings: Settings) {

    private val appContext = context.applicationContext
    private val file = File(context.filesDir, "snapshot.json")

    internal val _state = MutableStateFlow(load())
    val state: StateFlow<Snapshot> = _state

    private val _phase = MutableStateFlow<SyncPhase>(SyncPhase.Idle)
    val phase: StateFlow<SyncPhase> = _phase

    val api: IngatApi?
        get() = if (settings.isConfigured) ApiFactory.create(settings.server, settings.token) else null

    /** Whether the workspace wants new phone senders confirmed first. */
    val askNewPeopleFirst: Boolean
        get() = _state.value.account?.requireOptIn ?: false

    // ---- Sync --------------------------------------------------------------

    suspend fun sync() {
        // A server address that is no URL fails like any other connect failure.
        val api = try { api } catch (e: IllegalArgumentException) { _phase.value = SyncPhase.Failed(describe(e)); return }
        if (api == null) {
            _phase.value = SyncPhase.Failed("Connect this phone to your Ingat server in Settings.")
            return
        }
        _phase.value = SyncPhase.Syncing
        try {
            push(api)
            val page = api.sync(settings.since)
            // A templates failure does not fail the sync; the cached templates are kept.
            val templates = runCatching { api.templates() }.getOrNull()

            _state.update { s ->
                val base = if (page.full) {
                    s.copy(reminders = emptyMap(), people = emptyMap(), groups = emptyMap())
                } else s
                s.copy(
                    reminders = base.reminders.toMutableMap().apply {
                        page.reminders.forEach { if (it.deletedAt != null) remove(it.id) else put(it.id, it) }
                    },
                    people = base.people.toMutableMap().apply {
                        page.recipients.forEach { if (it.deletedAt != null) remove(it.id) else put(it.id, it) }
                    },
                    groups = base.groups.toMutableMap().apply {
                        page.groups.forEach { if (it.deletedAt != null) remove(it.id) else put(it.id, it) }
                    },
                    account = page.account ?: base.account,
                    templates = templates ?: base.templates,
                )
            }
            settings.since = page.serverTime
            save()

            // One-way device calendar -> server: agenda read on the phone, pushed up.
            if ((_state.value.account?.agendaMode ?: "OFF") != "OFF") {
                if (CalendarReader.hasAccess(appContext)) {
                    runCatching { api.pushAgenda(CalendarReader.agenda(appContext, settings.agendaCalendarIds)) }
                }
            }
            _phase.value = SyncPhase.Idle
        } catch (e: Exception) {
            _phase.value = SyncPhase.Failed(describe(e))
        }
    }

    /** Push queued operations in order. Stops at the first failure other than 404 or 409. */
    private suspend fun push(api: IngatApi) {
        for (op in _state.value.pending) {
            try {
                when (op.kind) {
                    "create" -> op.create?.let { applyRow(api.createReminder(it)) }
                    "delete" -> api.deleteReminder(op.id).orThrow()
                    "update" -> op.update?.let { applyRow(api.updateReminder(op.id, it)) }
                    "close" -> applyRow(api.closeReminder(op.id))
                }
            } catch (e: HttpException) {
                // 404 and 409 drop the op; any other error stops the push.
                if (e.code() != 404 && e.code() != 409) throw e
            }
            _state.update { it.copy(pending = it.pending.drop(1)) }
            save()
        }
    }

    private fun applyRow(row: ReminderDTO) {
        _state.update { s ->
            s.copy(reminders = if (row.deletedAt != null) s.reminders - row.id else s.reminders + (row.id to row))
        }
    }

    // ---- Server-authoritative mutations -----------------------------------

    /**
     * Runs [block] against the configured server. Throws [SaveException] when no
     * server is configured or when [block] fails.
     */
    private suspend fun <T> online(block: suspend (IngatApi) -> T): T {
        val api = api ?: throw SaveException("Connect this phone to your Ingat server in Settings.")
        return try { block(api) } catch (e: Exception) { throw SaveException(describe(e)) }
    }

    // ---- Reminder mutations (optimistic, queued on conflict) --------------

    /** Applied locally right away, then sent; queued if the server cannot be reached. */
    suspend fun createReminder(body: CreateReminderBody, local: ReminderDTO) {
        val op = PendingOp(kind = "create", id = body.id, create = body)
        queued(op, optimistic = { it.copy(reminders = it.reminders + (local.id to local)) }) { api ->
            api.createReminder(body)
        }
    }

    suspend fun updateReminder(id: String, fields: JsonObject, local: ReminderDTO) {
        val op = PendingOp(kind = "update", id = id, update = fields)
        queued(op, optimistic = { it.copy(reminders = it.reminders + (id to local)) }) { api ->
            api.updateReminder(id, fields)
        }
    }

    suspend fun close(id: String) {
        val current = _state.value.reminders[id] ?: return
        val op = PendingOp(kind = "close", id = id)
        queued(
            op,
            optimistic = { it.copy(reminders = it.reminders + (id to current.copy(status = "DONE"))) },
        ) { api -> api.closeReminder(id) }
    }

    suspend fun deleteReminder(id: String) {
        val op = PendingOp(kind = "delete", id = id)
        queued(op, optimistic = { it.copy(reminders = it.reminders - id) }) { api ->
            api.deleteReminder(id).orThrow(); null
        }
    }

    /**
     * Always applies the edit locally, then tries the server. The op is queued
     * when no server is configured, when the connection fails, or when the
     * server answers with a 5xx error; any other failure undoes the edit and throws [SaveException].
     *
     * When the server answers with a row, it replaces the optimistic one.
     */
    private suspend fun queued(
        op: PendingOp,
        optimistic: (Snapshot) -> Snapshot,
        send: suspend (IngatApi) -> ReminderDTO?,
    ) {
        val prior = _state.value.reminders[op.id]
        _state.update(optimistic)
        // A refused change gives the row back as it was.
        val undo = { _state.update { s -> s.copy(reminders = prior?.let { s.reminders + (op.id to it) } ?: (s.reminders - op.id)) } }
        val api = api ?: return queue(op)
        try {
            send(api)?.let { applyRow(it) }
            save()
        } catch (e: IOException) {
            queue(op)
        } catch (e: HttpException) {
            if (e.code() in 500..599) queue(op) else { undo(); throw SaveException(describe(e)) }
        } catch (e: Exception) {
            undo(); throw SaveException(describe(e))
        }
    }

    private fun queue(op: PendingOp) {
        _state.update { it.copy(pending = it.pending + op) }
        save()
    }

    // ---- People & groups (server-authoritative) ----------------------------

    suspend fun savePerson(id: String?, body: PersonBody): PersonDTO =
        online { api -> savePerson(api, id?.ifEmpty { null }, body) }

    suspend fun setOwner(name: String, waNumber: String, language: String): PersonDTO =
        online { api ->
            val owner = api.setOwner(OwnerBody(name, waNumber, language))
            api.updatePerson(
                owner.id,
                PersonBody(
                    name = name,
                    aliases = owner.aliases,
                    waNumber = waNumber.ifEmpty { owner.waNumber },
                    email = owner.email,
                    avatar = owner.avatar,
                    language = language.ifEmpty { owner.language },
                    leadTimesMinutes = owner.leadTimesMinutes,
                    quietStartMinute = owner.quietStartMinute,
                    quietEndMinute = owner.quietEndMinute,
                    canCreate = owner.canCreate,
                    escalateToOwner = owner.escalateToOwner,
                ),
            ).let { updated ->
                _state.update { s ->
                    s.copy(
                        people = s.people.toMutableMap().apply { this[updated.id] = updated },
                    )
                }
                save()
                updated
            }
        }

    val owner: PersonDTO? get() = _state.value.people.values.firstOrNull { it.isOwner }

    /** Sets the photo on a person's row, or clears it with null, through a one-field patch. */
    suspend fun setAvatar(id: String, avatar: String?): PersonDTO = online { api ->
        val saved = api.patchPerson(id, buildJsonObject { put("avatar", JsonPrimitive(avatar)) })
        _state.update { s ->
            s.copy(
                people = s.people.toMutableMap().apply { this[saved.id] = saved },
            )
        }
        save()
        saved
    }

    /**
     * Updates the owner's quiet hours through the ordinary upsert, sending every
     * other field back unchanged.
     */
    suspend fun setQuietHours(startMinute: Int, endMinute: Int): PersonDTO {
        val owner = owner ?: throw SaveException("Tell Ingat who you are first.")
        return savePerson(
            owner.id,
            PersonBody(
                name = owner.name,
                aliases = owner.aliases,
                waNumber = owner.waNumber,
                email = owner.email,
                avatar = owner.avatar,
                language = owner.language,
                leadTimesMinutes = owner.leadTimesMinutes,
                quietStartMinute = startMinute,
                quietEndMinute = endMinute,
                canCreate = owner.canCreate,
                escalateToOwner = owner.escalateToOwner,
            ),
        )
    }

    suspend fun deletePerson(id: String) = online { api ->
        api.deletePerson(id).orThrow()
        _state.update { s ->
            val people = s.people.toMutableMap().apply { remove(id) }
            s.copy(
                people = people,
                reminders = s.reminders.mapValues { (_, r) ->
                    r.copy(recipients = r.recipients.filterNot { it.recipientId == id })
                },
                groups = s.groups.mapValues { (_, g) ->
                    g.copy(memberIds = g.memberIds.filterNot { it == id })
                },
            )
        }
        save()
    }

    /** Returns whether the server reports the invite as sent. */
    suspend fun invitePerson(id: String): Boolean = online { api -> api.invitePerson(id).sent }

    suspend fun activatePerson(id: String) = online { api ->
        val saved = api.activatePerson(id)
        _state.update { s -> s.copy(people = s.people.toMutableMap().apply { this[saved.id] = saved }) }
        save()
    }

    suspend fun saveGroup(id: String?, body: GroupBody): GroupDTO = online { api ->
        val saved = if (id.isNullOrEmpty()) api.createGroup(body) else api.updateGroup(id, body)
        _state.update { s -> s.copy(groups = s.groups.toMutableMap().apply { put(saved.id, saved) }) }
        save()
        saved
    }

    suspend fun deleteGroup(id: String) = online { api ->
        api.deleteGroup(id).orThrow()
        _state.update { s -> s.copy(groups = s.groups.toMutableMap().apply { remove(id) }) }
        save()
    }

    suspend fun setAgenda(body: AgendaSettingsBody) = online { api ->
        val account = api.updateAgenda(body)
        _state.update { it.copy(account = account) }
        save()
    }

    suspend fun setAskNewPeopleFirst(value: Boolean) = online { api ->
        val current = _state.value.account ?: error("The server has not sent your workspace yet.")
        val saved = api.updateAccount(AccountPatch(value))
        _state.update { it.copy(account = saved) }
        save()
    }

    // ---- Favourites (server-authoritative) --------------------------------

    internal val _favourites = MutableStateFlow<List<FavouriteDTO>>(emptyList())
    val favourites: StateFlow<List<FavouriteDTO>> = _favourites

    suspend fun refreshFavourites() {
        runCatching { api?.favourites() }.getOrNull()?.let { _favourites.value = it }
    }

    suspend fun saveFavourite(body: FavouriteBody): FavouriteDTO = online { api ->
        val saved = api.createFavourite(body)
        _favourites.value = _favourites.value.filterNot { it.id == saved.id } + saved
        saved
    }

    suspend fun deleteFavourite(id: String) = online { api ->
        api.deleteFavourite(id).orThrow()
        _favourites.value = _favourites.value.filterNot { it.id == id }
    }

    // ---- Repeat controls, follow-up, nudges --------------------------------

    // These go through online(), so a failure surfaces as a SaveException.

    suspend fun skipOccurrence(id: String): ReminderDTO = online { api ->
        val updated = api.skipOccurrence(id)
        applyRow(updated)
        save()
        updated
    }

    suspend fun detachOccurrence(id: String): ReminderDTO = online { api ->
        val updated = api.detachOccurrence(id).also { applyRow(it.series) }.occurrence
        applyRow(updated)
        save()
        updated
    }

    /** Patches the account's follow-up delay; null clears it. */
    suspend fun setFollowUp(minutes: Int?) = online { api ->
        val account = api.patchAccount(
            buildJsonObject {
                put("followUpAfterMinutes", minutes?.let { JsonPrimitive(it) } ?: JsonNull)
            },
        )
        _state.update { it.copy(account = account) }
        save()
    }

    suspend fun nudgeRecipient(reminderId: String, recipientId: String): ReminderDTO =
        online { api ->
            val updated = api.nudgeRecipient(reminderId, recipientId)
            applyRow(updated)
            save()
            updated
        }

    suspend fun setDefaultLeadTimes(minutes: List<Int>) = online { api ->
        val account = api.patchAccount(
            buildJsonObject {
                put("defaultLeadTimesMinutes", buildJsonArray { minutes.forEach { add(JsonPrimitive(it)) } })
            },
        )
        _state.update { it.copy(account = account) }
        save()
    }

    /** A recipient's own "done". */
    suspend fun markRecipientDone(reminderId: String, recipientId: String): ReminderDTO =
        online { api ->
            val updated = api.markRecipientDone(reminderId, recipientId)
            applyRow(updated)
            save()
            updated
        }

    /** Admin: a new coupon; days is how long it stays valid (-1 or 0: no end), count its value. */
    suspend fun createCoupon(
        kind: String, days: Int, unlimited: Boolean, uses: Int, note: String, ownCode: String,
        freeMonth: Boolean, plan: String, count: Int?,
    ): Result<CouponDTO> = runCatching {
        online { api ->
            api.adminCreateCoupon(
                CouponBody(
                    kind = kind,
                    // A free month with no value typed is 30 days.
                    value = count ?: if (freeMonth) 30 else 0,
                    plan = plan.ifEmpty { null },
                    maxRedemptions = if (unlimited) null else uses,
                    expiresAt = if (days > 0) Instant.now().plus(days.toLong(), ChronoUnit.DAYS).toString() else null,
                    note = note.trim().ifEmpty { null },
                    code = ownCode.trim().ifEmpty { null },
                ),
            )
        }
    }

    fun phaseFailed(message: String) {
        _phase.value = SyncPhase.Failed(message)
    }

    // ---- Persistence -------------------------------------------------------

    fun reset() {
        _state.value = Snapshot()
        settings.clearSync()
        file.delete()
    }

    private fun load(): Snapshot = runCatching {
        if (file.exists()) ApiFactory.json.decodeFromString(Snapshot.serializer(), file.readText()) else Snapshot()
    }.getOrDefault(Snapshot())

    /** Writes the snapshot, then refreshes notifications and the widget; each step ignores its own failure. */
    internal fun save() {
        runCatching {
            file.writeText(ApiFactory.json.encodeToString(Snapshot.serializer(), _state.value))
        }
        runCatching { ReminderNotifications.reconcile(appContext, _state.value) }
        runCatching { TodayWidget.refresh(appContext) }
    }

    /** A delete answers with no body; a status outside 2xx fails it like any other call. */
    internal fun Response<Unit>.orThrow() { if (!isSuccessful) throw HttpException(this) }

    companion object {
        /**
         * A server message worth showing to a person, or a friendly fallback for
         * the codes that carry no useful text.
         */
        fun describe(e: Exception): String = when (e) {
            is SaveException -> e.message ?: "Something went wrong."
            is HttpException -> when (e.code()) {
                401 -> "The server did not accept this phone's token. Check it in Settings."
                404 -> "That item no longer exists on the server."
                else -> serverMessage(e) ?: "Server error ${e.code()}"
            }
            is IOException -> "Can't reach the server: ${e.message ?: "no connection"}"
            else -> e.message ?: "Something went wrong."
        }

        /** The error body the server sent, if it sent one. */
        private fun serverMessage(e: HttpException): String? = runCatching {
            val body = e.response()?.errorBody()?.string() ?: return null
            val message = ApiFactory.json.parseToJsonElement(body).let { it as? JsonObject }
                ?.get("message") ?: return null
            // The message may be an array of messages.
            var text = if (message is JsonArray) message.joinToString("; ") { it.toString().trim('"') }
                else message.toString().trim('"')
            text
        }.getOrNull()
    }
}
