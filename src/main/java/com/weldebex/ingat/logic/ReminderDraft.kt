package com.weldebex.ingat.logic

import com.weldebex.ingat.net.CreateReminderBody
import com.weldebex.ingat.net.FavouriteBody
import com.weldebex.ingat.net.RecipientRef
import com.weldebex.ingat.net.ReminderDTO
import java.time.Instant
import java.time.ZoneId
import java.util.UUID
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A reminder being composed or edited, with builders for the payloads sent
 * to the server and for the local row shown before the server answers.
 */
data class ReminderDraft(
    val id: String = UUID.randomUUID().toString(),   // generated on the client
    val isNew: Boolean = true,
    val title: String = "",
    val notes: String = "",
    val dueAt: Instant = nextSensibleTime(),
    val repeat: RepeatChoice = RepeatChoice.NEVER,
    val leadTimes: Set<Int> = setOf(0),              // minutes before the due time
    val recipientIds: Set<String> = emptySet(),
    /** Groups to send to. */
    val groupIds: Set<String> = emptySet(),
    val templateKey: String? = null,
    val variables: Map<String, String> = emptyMap(),
    val requiredFields: List<String> = emptyList(),
) {
    val trimmedTitle: String get() = title.trim()

    /** Required template fields whose value is missing or blank. */
    val missingFields: List<String>
        get() = requiredFields.filter { variables[it]?.isBlank() != false }

    /**
     * A draft needs at least one lead time and no more than five.
     */
    val isValid: Boolean
        get() = trimmedTitle.isNotEmpty() && missingFields.isEmpty() && leadTimes.isNotEmpty() && leadTimes.size <= 5

    /** Lead-time choices the picker should offer: the standard minutes plus
     * any custom value already set. */
    val leadTimeOptions: List<Int>
        get() = (PersonDraft.standardLeadTimes + leadTimes).distinct().sorted()

    /**
     * Required fields trimmed for submission. Null for untemplated reminders.
     * Shared by every payload builder below.
     */
    private val trimmedVariables: Map<String, String>?
        get() = templateKey?.let { key -> requiredFields.associateWith { (variables[it] ?: "").trim() } }

    /**
     * The client-generated id goes out as the reminder's id. Lead times go out in descending order, so {0,
     * 15, 60} becomes [60, 15, 0], the same order every builder uses.
     */
    fun createBody(zone: ZoneId) = CreateReminderBody(
        id = id,
        title = trimmedTitle,
        notes = notes.trim().ifEmpty { null },
        dueAt = dueAt.toString(),
        timezone = zone.id,
        repeatRule = repeat.rule,
        leadTimesMinutes = leadTimes.sortedDescending(),
        recipientIds = recipientIds.toList(),
        groupIds = groupIds.toList(),
        templateKey = templateKey,
        variables = trimmedVariables,
    )

    /**
     * Patch payload for an existing reminder, covering every editable field.
     */
    fun updateFields(zone: ZoneId) = buildJsonObject {
        put("title", trimmedTitle)
        // Blank notes are sent as JSON null rather than omitted from the patch.
        put("notes", notes.trim().ifEmpty { null })
        put("dueAt", dueAt.toString())
        put("timezone", zone.id)
        put("repeatRule", repeat.rule)
        put("leadTimesMinutes", buildJsonArray {
            for (m in leadTimes.sortedDescending()) add(JsonPrimitive(m))
        })
        put("templateKey", templateKey)
        // Only required fields are sent, each trimmed, and absent ones become "". Extra variables
        // are dropped. Untemplated drafts send an explicit null.
        put("variables", trimmedVariables?.let { vars ->
            buildJsonObject { for ((k, v) in vars) put(k, v) }
        } ?: JsonNull)
        // The patch carries both recipients and groups, while the local row below holds recipients
        // only.
        put("recipientIds", buildJsonArray {
            for (r in recipientIds) add(JsonPrimitive(r))
        })
        put("groupIds", buildJsonArray {
            for (g in groupIds) add(JsonPrimitive(g))
        })
    }

    /** This draft as a favourite body; the time of day is stored as minutes
     * from midnight in the given zone. */
    fun favouriteBody(name: String, zone: ZoneId): FavouriteBody {
        // Reading the time in the given zone gives minutes 0 to 1439. For example, 14:30 stores
        // 870.
        val local = dueAt.atZone(zone)
        return FavouriteBody(
            id = UUID.randomUUID().toString(),
            name = name.trim(),
            title = trimmedTitle,
            notes = notes.trim().ifEmpty { null },
            templateKey = templateKey,
            variables = trimmedVariables,
            recipientIds = recipientIds.sorted(),
            groupIds = groupIds.sorted(),
            leadTimesMinutes = leadTimes.sortedDescending(),
            repeatRule = repeat.rule,
            timeOfDayMinute = local.hour * 60 + local.minute,
        )
    }

    /** Optimistic local row for this draft: keeps the existing row (if any)
     * for fields the draft doesn't carry and patches the ones it does. */
    fun localRow(existing: ReminderDTO?, zone: ZoneId): ReminderDTO {
        // This is a placeholder base for a draft with no saved row. Its fields that the copy below
        // doesn't touch, such as timezone and createdAt, stay as set here.
        val base = existing ?: ReminderDTO(
            id, "", null, dueAt.toString(), zone.id, null, "APP", "ACTIVE", "ICLOUD",
            createdAt = Instant.now().toString(), updatedAt = Instant.now().toString(),
        )
        // Fields not listed here keep the existing row's values.
        return base.copy(
            title = trimmedTitle,
            notes = notes.trim().ifEmpty { null },
            dueAt = dueAt.toString(),
            repeatRule = repeat.rule,
            templateKey = templateKey,
            variables = trimmedVariables,
            leadTimesMinutes = leadTimes.sortedDescending(),
            recipients = recipientIds.map { RecipientRef(recipientId = it) },
            updatedAt = Instant.now().toString(),
        )
    }

    companion object {
        /**
         * A null template gives an untitled draft with no required fields. The template title is
         * used unless the key is "task".
         */
        fun fromTemplate(t: com.weldebex.ingat.net.TemplateDTO?) = ReminderDraft(
            templateKey = t?.key,
            title = t?.title?.takeIf { t.key != "task" } ?: "",   // a plain task starts untitled
            requiredFields = t?.fields ?: emptyList(),
        )

        /**
         * Next occurrence of a remembered time-of-day: minutes from midnight of
         * today if that's still more than 5 min away, otherwise the next day.
         */
        fun nextMoment(
            timeOfDayMinute: Int?,
            now: Instant = Instant.now(),
            zone: ZoneId = ZoneId.systemDefault(),
        ): Instant {
            // Without a remembered minute, the default hour-snapped time is used.
            timeOfDayMinute ?: return nextSensibleTime(now, zone)
            // Counts minutes from the zone's start of today, so 870 gives 14:30.
            val today = now.atZone(zone).toLocalDate().atStartOfDay()
                .plusMinutes(timeOfDayMinute.toLong()).atZone(zone)
            // 300 s is the 5-minute margin, and the next day keeps the wall-clock time. For example,
            // minute 540 (09:00) at 08:57 lands tomorrow at 09:00, and at 08:50 it stays today.
            return if (today.toInstant() > now.plusSeconds(300)) today.toInstant() else today.plusDays(1).toInstant()
        }

        /** Seed a draft for editing a saved reminder; [groups] name the groups its recipients came through. */
        fun editing(
            r: com.weldebex.ingat.net.ReminderDTO,
            template: com.weldebex.ingat.net.TemplateDTO?,
            groups: Collection<com.weldebex.ingat.net.GroupDTO>,
        ) = ReminderDraft(
            id = r.id,
            isNew = false,
            title = r.title,
            notes = r.notes ?: "",
            dueAt = Instant.parse(r.dueAt),
            repeat = RepeatChoice.of(r.repeatRule),
            leadTimes = r.leadTimesMinutes.toSet().ifEmpty { setOf(0) },
            recipientIds = r.recipients.filter { ref -> groups.none { it.name == ref.viaGroup } }.map { it.recipientId }.toSet(),
            groupIds = groups.filter { g -> r.recipients.any { it.viaGroup == g.name } }.map { it.id }.toSet(),
            templateKey = r.templateKey,
            variables = r.variables ?: emptyMap(),
            requiredFields = template?.fields ?: emptyList(),
        )

        /** Seed a new draft from a saved favourite, dated from the stored
         * minute-of-day. */
        fun fromFavourite(
            f: com.weldebex.ingat.net.FavouriteDTO,
            template: com.weldebex.ingat.net.TemplateDTO?,
            now: Instant = Instant.now(),
            zone: ZoneId = ZoneId.systemDefault(),
        ) = ReminderDraft(
            title = f.title,
            notes = f.notes ?: "",
            dueAt = nextMoment(f.timeOfDayMinute, now, zone),
            repeat = RepeatChoice.of(f.repeatRule),
            leadTimes = f.leadTimesMinutes.toSet().ifEmpty { setOf(0) },
            recipientIds = f.recipientIds.toSet(),
            groupIds = f.groupIds.toSet(),
            templateKey = f.templateKey,
            variables = f.variables ?: emptyMap(),
            requiredFields = template?.fields ?: emptyList(),
        )

        /** Snapped to a whole hour. */
        fun nextSensibleTime(now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): Instant =
            now.atZone(zone).plusMinutes(30)
                .let { local ->
                    // at least 30 min out, rounded up to the next hour
                    val rounded = local.withSecond(0).withNano(0)
                    // Seconds are dropped before the check. For example, 10:05 plus 30 min is
                    // 10:35, which becomes 11:00, while 10:30 plus 30 min is exactly 11:00 and is
                    // kept.
                    if (rounded.minute != 0) rounded.withMinute(0).plusHours(1) else rounded
                }
                .toInstant()
    }
}
