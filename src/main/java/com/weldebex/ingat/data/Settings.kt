package com.weldebex.ingat.data

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** What the phone keeps between launches: the server it is paired with and a few choices. */
class Settings(context: Context) {
    private val prefs = context.getSharedPreferences("ingat", Context.MODE_PRIVATE)

    val isConfigured: Boolean get() = server.isNotBlank() && token.isNotBlank()

    var server by text("server", "")
    var token by text("token", "")

    /** The serverTime of the last sync; empty asks the server for everything. */
    var since by text("since", "")

    var appLanguage by text("appLanguage", "system")
    var upcomingFilter by text("upcomingFilter", "all")
    var messagesTab by text("messagesTab", "me")

    /** Calendars whose events are pushed to the server as the agenda. */
    var agendaCalendarIds: Set<Long>
        get() = prefs.getStringSet("agendaCalendarIds", null).orEmpty().mapNotNull { it.toLongOrNull() }.toSet()
        set(value) = prefs.edit().putStringSet("agendaCalendarIds", value.map { it.toString() }.toSet()).apply()

    /** Forgets how far the last sync got, so the next one is a full sync. */
    fun clearSync() = prefs.edit().remove("since").apply()

    private fun text(key: String, default: String) = object : ReadWriteProperty<Any?, String> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getString(key, default) ?: default
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
            prefs.edit().putString(key, value).apply()
    }
}
