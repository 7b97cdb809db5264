/*
 * Renders the Settings home screen and the screens it leads to, built from the shared SettingsRow
 * and InfoRow pieces inside glass cards. Most screens hold no state of their own: they draw the
 * values the caller passes in and report every change through callbacks, so the caller owns the
 * stored settings. AccountSettingsScreen is the exception: it starts from the Store's cached
 * account, fetches a fresh one through the Store's API, and hands coupon redeeming to
 * membershipCardRedeemCoupon along with its state holders. AdvancedSettingsScreen keeps the typed
 * server and token locally until Save and connect passes them on.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.toInstant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Follow-up delays offered in Settings › Reminders: minutes to label. */
val FOLLOW_UP_OPTIONS: List<Pair<Int, String>> = listOf(
    30 to "30 min",
    60 to "1 hour",
    120 to "2 hours",
    240 to "4 hours",
    1440 to "1 day",
)

/** A tappable settings entry: a title, an optional line under it and a chevron. */
@Composable
private fun SettingsRow(title: String, detail: String?, onClick: () -> Unit) {
    // clickable comes before padding, so the vertical padding is part of the touch area and not a
    // dead strip around the text.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes all the width left over, which keeps the chevron pinned to the
        // end even when the title is long.
        Column(Modifier.weight(1f)) {
            Text(title, color = Pastel.ink, fontWeight = FontWeight.SemiBold)
            // With a null detail the row shows the title alone and is shorter.
            if (detail != null) Text(detail, color = Pastel.mut, fontSize = 13.sp)
        }
        Text("›", color = Pastel.mut, fontSize = 20.sp)
    }
}

/** A label and its value on one line. */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Only the label goes through tr; the value is shown exactly as given, so callers pass
        // untranslated label keys and ready-made values.
        Text(tr(label), color = Pastel.mut, modifier = Modifier.weight(1f))
        Text(value, color = Pastel.ink, fontWeight = FontWeight.SemiBold)
    }
}

/** Settings: the account, then entries to each settings screen with the caller's summaries. */
@Composable
fun SettingsHomeScreen(
    accountName: String,
    followLabel: String,
    calendarLabel: String,
    onAccount: () -> Unit,
    onReminders: () -> Unit,
    onCalendar: () -> Unit,
    onAdvanced: () -> Unit,
    onHelp: () -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        EditorBar("Settings", onBack)
        GlassCard {
            // The account name is also passed through tr, so it is treated as a translation key as
            // well.
            SettingsRow(tr(accountName), tr("Account and membership"), onAccount)
        }
        GlassCard {
            SettingsRow(tr("Reminders"), followLabel, onReminders)
            HorizontalDivider(color = Pastel.glassEdge)
            SettingsRow(tr("Your calendar"), calendarLabel, onCalendar)
        }
        GlassCard {
            SettingsRow(tr("Advanced"), tr("Notifications, sync, language"), onAdvanced)
            HorizontalDivider(color = Pastel.glassEdge)
            SettingsRow(tr("Help"), null, onHelp)
        }
    }
}

/** The owner, the account's membership card with coupon redeem, and the way to You. */
@Composable
fun AccountSettingsScreen(store: Store, accountName: String?, onYou: () -> Unit, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts from the Store's current snapshot so the card can show something before any fetch;
    // remember keeps it across recompositions until the effect below replaces it.
    var account by remember { mutableStateOf(store.state.value.account) }
    val redeeming = remember { mutableStateOf(false) }
    val code = remember { mutableStateOf("") }
    val couponNote = remember { mutableStateOf("") }
    val couponProblem = remember { mutableStateOf(false) }
    // The effect below is keyed on this counter, so any change to its value runs the fetch again;
    // it is handed to the redeem call along with the other state holders.
    val reloads = remember { mutableStateOf(0) }

    // The card is fetched fresh on opening and after each redeemed coupon; a failure keeps what is shown.
    LaunchedEffect(reloads.value) {
        // With no API (device not connected) the safe call gives null, and any thrown error
        // becomes null through runCatching; in both cases the account already shown stays.
        runCatching { store.api?.account() }.getOrNull()?.let { account = it }
    }

    Column(Modifier.verticalScroll(rememberScrollState())) {
        EditorBar("Account and membership", onBack)

        GlassCard("You", "Your name and WhatsApp number: where your own reminders go, and the sender name others see.") {
            SettingsRow(accountName ?: tr("Tell Ingat who you are"), store.owner?.waNumber, onYou)
        }

        // Copied to a local val so the null check below smart-casts; a delegated var cannot be
        // smart-cast.
        val a = account
        GlassCard("Membership", "One reminder is used each time a person is reminded, at each lead time. Memberships and extra reminders are bought on your WeldeBex account page, with QRIS, bank transfer, GoPay or card.") {
            // Null means no account was cached and no fetch has succeeded yet.
            if (a == null) {
                Text(tr("Connect this device first."), color = Pastel.mut)
            } else {
                InfoRow("Account", a.name)
                InfoRow("Plan", a.plan)
                InfoRow("Included a month", a.monthlyQuota.toString())
                // Optional fields get a row only when present, so the card's height varies from
                // account to account.
                a.reminderBalance?.let { InfoRow("Reminders left", it.toString()) }
                a.planEndsAt?.let {
                    // The end date is shown in the device's time zone, written as the day, the
                    // short month name and the year in the app's locale.
                    InfoRow("Until", DateTimeFormatter.ofPattern("d MMM yyyy", appLocale()).format(it.toInstant().atZone(ZoneId.systemDefault())))
                }
                a.discount?.let { InfoRow("Coupon waiting", it.summary) }
            }
            HorizontalDivider(color = Pastel.glassEdge)
            Row(verticalAlignment = Alignment.CenterVertically) {
                GlassTextField(
                    code.value, { code.value = it }, Modifier.weight(1f),
                    placeholder = { Text(tr("Have a coupon code?")) }, singleLine = true,
                )
                // Disabled while a redeem is running or the code is blank, which stops a second
                // tap from sending the same code again.
                TextButton(
                    onClick = { membershipCardRedeemCoupon(store, scope, redeeming, code, couponNote, couponProblem, reloads) },
                    enabled = code.value.isNotBlank() && !redeeming.value,
                ) { RedeemButtonLabel(redeeming) }
            }
            if (couponNote.value.isNotEmpty()) {
                // The same note line serves both outcomes; couponProblem alone picks the warning
                // or the success colour.
                Text(couponNote.value, color = if (couponProblem.value) Pastel.violet else Pastel.limeDeep, fontSize = 13.sp)
            }
        }
    }
}

/** Settings › Your calendar: the Self reminder's mode, and the way to change it. */
@Composable
fun CalendarSettingsScreen(selfReminderMode: String, onSelfReminders: () -> Unit, onBack: () -> Unit) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        EditorBar("Your calendar", onBack)
        // The mode string is passed through tr, so callers supply the untranslated key.
        GlassCard(footer = "Your own meetings reminded on WhatsApp: tomorrow\u2019s agenda in one message, or a reminder before each meeting. Sent only to you.") {
            SettingsRow(tr("Self reminder"), tr(selfReminderMode), onSelfReminders)
        }
    }
}

/** Settings › Reminders: asking new people first, the follow-up and the usual lead times. */
@Composable
fun RemindersSettingsScreen(
    askNewPeopleFirst: Boolean,
    onAskNewPeopleFirstChange: (Boolean) -> Unit,
    followUpAfterMinutes: Int?,
    onFollowUpChange: (Int?) -> Unit,
    defaultLeadTimesMinutes: List<Int>,
    onDefaultLeadTimesChange: (List<Int>) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        EditorBar("Reminders", onBack)

        GlassCard("NEW PEOPLE", "On: a new person gets a WhatsApp message asking them to reply YES, and their reminders wait until they do (WhatsApp\u2019s rule). Off: people you add receive reminders straight away; only do this for people who have told you they agree. You can still choose per person.") {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Ask new people on WhatsApp first"), color = Pastel.ink, modifier = Modifier.weight(1f))
                Switch(askNewPeopleFirst, onCheckedChange = onAskNewPeopleFirstChange)
            }
        }

        GlassCard("Follow up when nobody replies", "When a person has not tapped Done by then, the reminder is sent to them once more, marked as a follow-up; it counts as a reminder. If they still do not reply, you are told, as before.") {
            // Off comes first; every other choice is one of FOLLOW_UP_OPTIONS.
            for ((minutes, label) in listOf<Pair<Int?, String>>(null to "Off") + FOLLOW_UP_OPTIONS) {
                // Tapping the row and tapping the radio call the same callback, so the whole line
                // works as the touch target.
                Row(
                    Modifier.fillMaxWidth().clickable { onFollowUpChange(minutes) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Off is selected when the value is null; a stored value that matches none of
                    // the options leaves every radio unselected.
                    RadioButton(followUpAfterMinutes == minutes, onClick = { onFollowUpChange(minutes) })
                    Text(tr(label), color = Pastel.ink)
                }
            }
        }

        GlassCard("USUAL LEAD TIMES", "What a new reminder starts with. Each reminder can still be changed on its own.") {
            // Only the standard lead times get a row; a default outside that list is never shown,
            // but it stays in the list when others are toggled.
            for (minutes in PersonDraft.standardLeadTimes) {
                val on = minutes in defaultLeadTimesMinutes
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Removing keeps the remaining order, and adding re-sorts ascending: with
                        // [15, 60], checking 30 gives [15, 30, 60].
                        onDefaultLeadTimesChange(if (on) defaultLeadTimesMinutes - minutes else (defaultLeadTimesMinutes + minutes).sorted())
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(PersonDraft.leadTimeLabel(minutes), color = Pastel.ink, modifier = Modifier.weight(1f))
                    // A null onCheckedChange makes the checkbox display-only; the row's click does
                    // the toggling, so one tap changes the value once.
                    Checkbox(on, onCheckedChange = null)
                }
            }
        }
    }
}

/**
 * Settings › Advanced: the server and token, sync, this device and account, Google sign-in, the
 * app language and the owner's quiet hours.
 */
@Composable
fun AdvancedSettingsScreen(
    server: String,
    tokenMasked: Boolean,
    phase: SyncPhase,
    deviceName: String,
    accountEmail: String?,
    onConnect: (server: String, token: String) -> Unit,
    onSync: () -> Unit,
    onBack: () -> Unit,
    googleAvailable: Boolean,
    onGoogleSignIn: () -> Unit,
    isAdmin: Boolean,
    appLanguage: String,
    onAppLanguageChange: (String) -> Unit,
    quietHours: Pair<Int, Int>?,
    onQuietHoursChange: (Int, Int) -> Unit,
) {
    // remember has no key, so a later change to the server parameter does not overwrite what the
    // user is typing.
    var serverText by remember { mutableStateOf(server) }
    // The token field always starts empty and is never filled from storage; tokenMasked only
    // switches on the dots placeholder.
    var token by remember { mutableStateOf("") }

    Column(Modifier.verticalScroll(rememberScrollState())) {
        EditorBar("Advanced", onBack)

        GlassCard("SERVER") {
            GlassTextField(serverText, { serverText = it }, Modifier.fillMaxWidth(),
                label = { Text(tr("Server address")) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
            // A blank token keeps the stored one.
            GlassTextField(token, { token = it }, Modifier.fillMaxWidth(),
                label = { Text(tr("Device token")) },
                placeholder = if (tokenMasked) ({ Text("••••••••") }) else null,
                singleLine = true, visualTransformation = PasswordVisualTransformation())
            // Both values are trimmed before they are handed on. The token may be blank here; only
            // a blank server, or a sync in progress, disables the button.
            Button(
                onClick = { onConnect(serverText.trim(), token.trim()) },
                enabled = serverText.isNotBlank() && phase !is SyncPhase.Syncing,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive),
            ) { Text(tr("Save and connect"), fontWeight = FontWeight.SemiBold) }
        }

        GlassCard("SYNC") {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The status shows the failure message, a loading note while syncing, and nothing
                // in any other phase.
                Text(
                    when (phase) {
                        is SyncPhase.Failed -> phase.message
                        SyncPhase.Syncing -> tr("Loading…")
                        else -> ""
                    },
                    color = if (phase is SyncPhase.Failed) Pastel.violet else Pastel.mut,
                    modifier = Modifier.weight(1f),
                )
                // Disabled during a sync, like Save and connect, so a second sync cannot be
                // started while one is running.
                TextButton(onClick = onSync, enabled = phase !is SyncPhase.Syncing) { Text(tr("Sync now")) }
            }
            InfoRow("This device", deviceName)
            // The account row is left out when no email is known.
            accountEmail?.let { InfoRow("Account", it) }
            if (isAdmin) StatusChip("Admin", Tone.PURPLE)
            // The Google button appears only when the caller reports sign-in as available.
            if (googleAvailable) {
                OutlinedButton(onClick = onGoogleSignIn, modifier = Modifier.fillMaxWidth()) {
                    Text(tr("Sign in with Google"), color = Pastel.ink)
                }
            }
        }

        GlassCard("App language", "The screens of this app. The language of WhatsApp messages is set per person, in People.") {
            // Each pair is a language code and its label; the tab whose code equals appLanguage is
            // shown as chosen, and choosing a tab sends that code back.
            GlassTabs(
                listOf("system" to "Follow the phone", "en" to "English", "id" to "Bahasa Indonesia"),
                appLanguage, onAppLanguageChange,
            )
        }

        // Equal start and end mean quiet hours are off, and the footer says so; a null pair or two
        // different values get the description of quiet hours that are on.
        GlassCard(
            "QUIET HOURS",
            if (quietHours == null || quietHours.first != quietHours.second) "Nothing is sent to you between these times. It is sent when quiet hours end. Other people are messaged at the reminder time."
            else "Off: your own reminders come whenever they are due. Turn on to hold messages to you overnight.",
        ) {
            // Without quiet hours the card asks the user to say who they are, the same prompt the
            // account screen uses when no owner name is known.
            if (quietHours == null) {
                Text(tr("Tell Ingat who you are"), color = Pastel.mut)
            } else {
                // Each field changes one end and sends back the other end unchanged from the
                // current pair, so both values always go to the callback together.
                MinuteField("From", quietHours.first) { onQuietHoursChange(it, quietHours.second) }
                MinuteField("Until", quietHours.second) { onQuietHoursChange(quietHours.first, it) }
            }
        }
    }
}
