/*
 * Lets the user edit the Self reminder settings (reminder mode, daily briefing time, lead time
 * before meetings, attendee inclusion and which calendars are read) as a Compose screen. Local
 * state is seeded once from the store's account and settings, and each control updates that state
 * first. Agenda settings then go through `save`, which sends a partial `AgendaSettingsBody` via
 * `store.setAgenda` and then calls `store.sync`; a `SaveException` message is shown in a card at
 * the bottom. Calendar choices skip `setAgenda`: they are written to `store.settings` and synced
 * directly. The time picker dialog is composed after the scrolling column, outside it.
 */
package com.weldebex.ingat.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.CalendarReader
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.AgendaSettingsBody
import kotlinx.coroutines.launch

/**
 * Configures the Self reminder: a daily agenda briefing and per-meeting
 * reminders as two independent toggles, with the calendars to read underneath.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelfReminderScreen(store: Store, onBack: () -> Unit) {
    val context = LocalContext.current
    val account = store.state.value.account

    // These values are seeded only on first composition, so later changes to `store.state` do not
    // reset them. Without an account the defaults are "OFF", minute 19 * 60 = 1140 (shown as
    // 19.00), a 15-minute lead and no attendees.
    val mode = remember { mutableStateOf(account?.agendaMode ?: "OFF") }
    val minute = remember { mutableStateOf(account?.agendaTimeMinute ?: 19 * 60) }
    val lead = remember { mutableStateOf(account?.agendaLeadMinutes ?: 15) }
    val invite = remember { mutableStateOf(account?.agendaInviteAttendees ?: false) }
    val chosenIds = remember { mutableStateOf(store.settings.agendaCalendarIds) }
    // Access and the calendar list are read once; only the permission callback below refreshes
    // them.
    val hasAccess = remember { mutableStateOf(CalendarReader.hasAccess(context)) }
    val calendars = remember { mutableStateOf(CalendarReader.calendars(context)) }
    val pickingTime = remember { mutableStateOf(false) }
    val leadMenu = remember { mutableStateOf(false) }
    val problem = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasAccess.value = granted
        // On denial the earlier calendar list is kept and only `hasAccess` changes.
        if (granted) calendars.value = CalendarReader.calendars(context)
    }

    // Runs in the screen's coroutine scope. If `setAgenda` throws `SaveException`, `sync` is
    // skipped and the message is shown, while the local state the caller already changed keeps its
    // new value. A `SaveException` from `sync` lands in the same catch.
    fun save(body: AgendaSettingsBody) {
        scope.launch {
            try {
                store.setAgenda(body)
                problem.value = null
                store.sync()
            } catch (e: SaveException) {
                problem.value = e.message
            }
        }
    }

    // One toggle per mode; both off means OFF.
    fun setMode(daily: Boolean, each: Boolean) {
        // Both switches feed this, and the result is one of four strings. For example, daily on
        // and each off gives "DAILY"; turning each on then passes true and true, giving "BOTH".
        mode.value = when {
            daily && each -> "BOTH"
            daily -> "DAILY"
            each -> "EACH"
            else -> "OFF"
        }
        // The body sets only `agendaMode`; time, lead and attendee settings are sent by their own
        // controls.
        save(AgendaSettingsBody(agendaMode = mode.value))
    }

    Column(
        Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        EditorBar("Self reminder", onBack)

        // Both flags are derived from the mode string on every recomposition, so any value other
        // than the four known strings leaves both switches off.
        val daily = mode.value == "DAILY" || mode.value == "BOTH"
        val each = mode.value == "EACH" || mode.value == "BOTH"
        val blurb = when {
            daily && each -> "One message a day with tomorrow's agenda, and a message before every meeting with Done and Snooze."
            daily -> "One WhatsApp message a day listing tomorrow's meetings; uses one reminder a day. When tomorrow is empty, the next day with meetings is sent instead."
            each -> "A WhatsApp message before every meeting, with Done and Snooze; uses one reminder per meeting."
            else -> "Nothing is sent about your calendar."
        }
        GlassCard("What", blurb) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Daily briefing", color = Pastel.ink, modifier = Modifier.weight(1f))
                // The other switch's current flag is passed along so that flipping one mode never
                // clears the other.
                Switch(daily, onCheckedChange = { setMode(it, each) })
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Each meeting", color = Pastel.ink, modifier = Modifier.weight(1f))
                Switch(each, onCheckedChange = { setMode(daily, it) })
            }
            val include = invite.value
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Include attendees", color = Pastel.ink, modifier = Modifier.weight(1f))
                Switch(include, onCheckedChange = {
                    invite.value = it
                    save(AgendaSettingsBody(agendaInviteAttendees = it))
                })
            }
        }

        if (daily) {
            GlassCard("When", "The evening before works well, for example 19.00.") {
                val at = minute.value
                // Splits minutes since midnight into hours and minutes with zero padding. For
                // example, 1140 becomes "19.00" and 545 becomes "09.05".
                val clock = "%02d.%02d".format(at / 60, at % 60)
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(clock, color = Pastel.ink, modifier = Modifier.weight(1f))
                    TextButton(onClick = { pickingTime.value = true }) { Text("Change") }
                }
            }
        }

        if (each) {
            GlassCard("When") {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(tr("Before the meeting"), color = Pastel.ink, modifier = Modifier.weight(1f))
                    TextButton(onClick = { leadMenu.value = true }) {
                        val minutes = lead.value
                        // From 60 up, integer division shows whole hours, so 120 reads "2 h" and
                        // any remainder is dropped.
                        Text(if (minutes < 60) "$minutes min" else "${minutes / 60} h")
                    }
                    DropdownMenu(expanded = leadMenu.value, onDismissRequest = { leadMenu.value = false }) {
                        // Menu entries are always labelled in minutes, so picking 60 shows "60
                        // min" here but "1 h" on the button.
                        for (option in listOf(5, 10, 15, 30, 60, 120)) {
                            DropdownMenuItem(
                                text = { Text("$option min") },
                                onClick = {
                                    leadMenu.value = false
                                    lead.value = option
                                    save(AgendaSettingsBody(agendaLeadMinutes = option))
                                },
                            )
                        }
                    }
                }
            }
        }

        // The calendar card appears only while at least one mode is on.
        if (daily || each) {
            GlassCard(
                "Which calendars",
                "Only the calendars you tick are read. Ingat's own calendar is never included. " +
                    "Meeting titles are sent to the server to build the message; " +
                    "attendees are never contacted.",
            ) {
                // Three cases: no permission shows a request button, access with no calendars
                // shows a note, and otherwise there is one switch per calendar.
                if (!hasAccess.value) {
                    TextButton(onClick = { permission.launch(Manifest.permission.READ_CALENDAR) }) {
                        Text("Allow calendar access")
                    }
                } else if (calendars.value.isEmpty()) {
                    Text(tr("No calendars found on this phone."), color = Pastel.mut)
                } else {
                    for (calendar in calendars.value) {
                        val checked = chosenIds.value.contains(calendar.id)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(calendar.title, color = Pastel.ink)
                                Text(calendar.account, color = Pastel.mut, fontSize = 12.sp)
                            }
                            // A tick adds the id and an untick removes it. The new set is stored
                            // in `store.settings` and synced directly, with no `SaveException`
                            // handling, so failures here never reach the problem card.
                            Switch(checked, onCheckedChange = { ticked ->
                                val next = if (ticked) chosenIds.value + calendar.id
                                    else chosenIds.value - calendar.id
                                chosenIds.value = next
                                store.settings.agendaCalendarIds = next
                                scope.launch { store.sync() }
                            })
                        }
                    }
                }
            }
        }

        // The message stays until a later `save` gets past `setAgenda`.
        problem.value?.let {
            GlassCard { Text(it, color = Pastel.violet) }
        }
    }

    // Composed outside the column so the dialog is not part of the scrolling content. The picker
    // is seeded from the current minute each time it opens.
    if (pickingTime.value) {
        val initial = minute.value
        val state = rememberTimePickerState(
            initialHour = initial / 60,
            initialMinute = initial % 60,
            is24Hour = true,
        )
        // Dismissing closes the dialog without changing or saving the time.
        AlertDialog(
            onDismissRequest = { pickingTime.value = false },
            confirmButton = {
                TextButton(onClick = {
                    val next = state.hour * 60 + state.minute
                    minute.value = next
                    pickingTime.value = false
                    save(AgendaSettingsBody(agendaTimeMinute = next))
                }) { Text("Save") }
            },
            text = { TimePicker(state) },
        )
    }
}
