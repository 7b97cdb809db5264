/*
 * Renders the app's root UI by choosing one screen from activity.screen and drawing it inside a
 * Box, then draws a confirmation dialog over it whenever activity.pendingLink is set. Navigation
 * happens only by assigning a new Screen value to activity.screen from callbacks, or by calling
 * the shared back lambda, so every destination's exit path is decided here. Values shown on
 * screens come from the activity's store, its settings, and the snapshot and phase State objects.
 * Settings changes that need suspend work are launched in the provided CoroutineScope and run on
 * the activity.
 */
package com.weldebex.ingat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.weldebex.ingat.auth.GoogleSignIn
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.Tr
import com.weldebex.ingat.net.AdminAccountDTO
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.ui.AdminAccountScreen
import com.weldebex.ingat.ui.AdminCouponsScreen
import com.weldebex.ingat.ui.AdminDeliveryHealthScreen
import com.weldebex.ingat.ui.AdminInboxScreen
import com.weldebex.ingat.ui.AdminPaymentsScreen
import com.weldebex.ingat.ui.AdminPricingScreen
import com.weldebex.ingat.ui.AdminScreen
import com.weldebex.ingat.ui.AdminThreadScreen
import com.weldebex.ingat.ui.AccountSettingsScreen
import com.weldebex.ingat.ui.AdvancedSettingsScreen
import com.weldebex.ingat.ui.CalendarSettingsScreen
import com.weldebex.ingat.ui.ContactsImportScreen
import com.weldebex.ingat.ui.FOLLOW_UP_OPTIONS
import com.weldebex.ingat.ui.FirstRunPeopleScreen
import com.weldebex.ingat.ui.FirstRunReminderScreen
import com.weldebex.ingat.ui.GroupDetailScreen
import com.weldebex.ingat.ui.GroupEditorScreen
import com.weldebex.ingat.ui.HelpScreen
import com.weldebex.ingat.ui.PersonEditorScreen
import com.weldebex.ingat.ui.RemindersSettingsScreen
import com.weldebex.ingat.ui.ReminderEditorScreen
import com.weldebex.ingat.ui.ReportsScreen
import com.weldebex.ingat.ui.SelfReminderScreen
import com.weldebex.ingat.ui.SettingsHomeScreen
import com.weldebex.ingat.ui.SupportUser
import com.weldebex.ingat.ui.WelcomeScreen
import com.weldebex.ingat.ui.YouScreen

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Root shell. Provides edge-to-edge padding (status + nav bar + IME) around
 * the content so every screen automatically clears the system bars. The
 * Tabs screen opts out and handles insets inside Scaffold.
 */
class MainActivityOnCreateContent(private val activity: MainActivity, private val back: () -> Unit, private val sync: () -> Unit, private val scope: CoroutineScope, private val close: (ReminderDTO) -> Unit, private val snapshot: State<Snapshot>, private val phase: State<SyncPhase>, private val upcomingFilter: MutableState<String>, private val messagesTab: MutableState<String>, private val appLanguage: MutableState<String>) : @Composable () -> Unit {
    /**
     * Used as a composable lambda. Everything below is recomputed whenever it recomposes, so each
     * callback is wrapped in remember to keep the same lambda instance between recompositions.
     */
    @Composable
    override operator fun invoke() {
        // activity.screen is read once here to pick the modifier and again inside the Box, so both
        // reads see the same screen only within a single composition pass.
        val rootModifier = if (activity.screen == Screen.Tabs) {
            Modifier
        } else {
            // The order matters because each inset modifier consumes what it applies. imePadding
            // therefore adds only the keyboard height beyond the navigation bar padding already
            // applied, and the bottom space is not counted twice.
            Modifier.statusBarsPadding().navigationBarsPadding().imePadding()
        }
        Box(modifier = rootModifier, contentAlignment = Alignment.TopStart) {
            // The screen is copied into a local val so the `is` branches can smart-cast it and
            // read fields such as id and returnTo. A mutable property on another object cannot be
            // smart-cast.
            val screen = activity.screen
            when (screen) {
                Screen.Tabs -> {
                    // A transparent container lets whatever is behind the Scaffold show through.
                    // The bar, button and content helpers each receive the activity and state they
                    // need, so the tab UI is built outside this class.
                    Scaffold(
                        bottomBar = TabsBottomBar(activity),
                        floatingActionButton = TabsFab(activity),
                        containerColor = Color.Transparent,
                        content = TabsContent(activity, sync, close, scope, snapshot, phase, upcomingFilter, messagesTab),
                    )
                }
                is Screen.EditReminder -> {
                    // onEdit swaps the editor to another reminder by id with a null template,
                    // keeping the user in the editor rather than going back.
                    ReminderEditorScreen(store = activity.store, reminderId = screen.id, template = screen.template, initialTitle = screen.initialTitle, favourite = screen.favourite, onBack = back, onEdit = remember<(String) -> Unit>(activity) {
                        { id ->
                            activity.screen = Screen.EditReminder(id, null)
                        }
                    })
                }
                is Screen.EditPerson -> {
                    // The remember key includes screen because the lambda captures
                    // screen.returnTo. Keyed on activity alone, the first EditPerson screen's
                    // lambda would be reused, and a later editor opened from somewhere else would
                    // return to the earlier caller.
                    PersonEditorScreen(store = activity.store, personId = screen.id, onBack = remember(activity, screen) {
                        {
                            activity.screen = screen.returnTo
                        }
                    })
                }
                is Screen.EditGroup -> {
                    // The group editor has no custom return target and relies on the shared back
                    // behaviour.
                    GroupEditorScreen(store = activity.store, groupId = screen.id, onBack = back)
                }
                is Screen.GroupDetail -> {
                    // Opening a person from a group uses the single-argument EditPerson, so where
                    // that editor returns to depends on Screen's default for returnTo.
                    GroupDetailScreen(store = activity.store, groupId = screen.id, onBack = back, onEditPerson = remember<(String) -> Unit>(activity) {
                        { personId ->
                            activity.screen = Screen.EditPerson(personId)
                        }
                    })
                }
                // Simple admin screens like this one only need the store and the shared back
                // lambda.
                Screen.AdminPayments -> {
                    AdminPaymentsScreen(store = activity.store, onBack = back)
                }
                // Same pattern as the payments screen: store in, shared back out.
                Screen.AdminHealth -> {
                    AdminDeliveryHealthScreen(store = activity.store, onBack = back)
                }
                is Screen.ImportContacts -> {
                    // As with EditPerson, screen is a key because the back lambda reads
                    // screen.returnTo.
                    ContactsImportScreen(store = activity.store, onBack = remember(activity, screen) {
                        {
                            activity.screen = screen.returnTo
                        }
                    })
                }
                // First-run people step. Importing contacts and adding a person both pass
                // FirstRunPeople as their return target, so leaving those screens lands back on
                // this step. onNext moves on to the reminder step, and skip uses the shared back.
                Screen.FirstRunPeople -> {
                    FirstRunPeopleScreen(store = activity.store, onImportContacts = remember(activity) {
                        {
                            // Stamps FirstRunPeople as the return target so the import screen's
                            // back lambda comes straight back here.
                            activity.screen = Screen.ImportContacts(Screen.FirstRunPeople)
                        }
                    }, onAddPerson = remember(activity) {
                        {
                            // Same return-target idea, with a null id passed for the person being
                            // edited.
                            activity.screen = Screen.EditPerson(null, Screen.FirstRunPeople)
                        }
                    }, onNext = remember(activity) {
                        {
                            // Advances the onboarding flow to the reminder step.
                            activity.screen = Screen.FirstRunReminder
                        }
                    }, onSkip = back)
                }
                // Last onboarding step. It offers the reminder editor with a null id and a null
                // template, or leaves through the shared back.
                Screen.FirstRunReminder -> {
                    FirstRunReminderScreen(onCreateReminder = remember(activity) {
                        { activity.screen = Screen.EditReminder(null, null) }
                    }, onLater = back)
                }
                // phase.value is read during composition, so a change in sync phase recomposes
                // this screen with the new value.
                Screen.Reports -> {
                    ReportsScreen(store = activity.store, phase = phase.value, onSync = sync, onBack = back)
                }
                // Selecting an account opens AdminAccount, whose back lambda returns explicitly to
                // Admin.
                Screen.Admin -> {
                    AdminScreen(store = activity.store, phase = phase.value, onSync = sync, onBack = back, onOpenAccount = remember<(AdminAccountDTO) -> Unit>(activity) {
                        { a ->
                            activity.screen = Screen.AdminAccount(a)
                        }
                    })
                }
                // Selecting a support user opens that user's thread.
                Screen.AdminInbox -> {
                    AdminInboxScreen(store = activity.store, onBack = back, onOpenUser = remember<(SupportUser) -> Unit>(activity) {
                        { u ->
                            activity.screen = Screen.AdminThread(u)
                        }
                    })
                }
                is Screen.AdminThread -> {
                    // The thread always returns to the inbox, no matter how it was reached.
                    AdminThreadScreen(store = activity.store, user = screen.user, onBack = remember(activity) {
                        {
                            activity.screen = Screen.AdminInbox
                        }
                    })
                }
                // Pricing screen, using the shared back.
                Screen.AdminPricing -> {
                    AdminPricingScreen(store = activity.store, onBack = back)
                }
                // Coupons screen, using the shared back.
                Screen.AdminCoupons -> {
                    AdminCouponsScreen(store = activity.store, onBack = back)
                }
                is Screen.AdminAccount -> {
                    // The account detail always returns to the Admin screen.
                    AdminAccountScreen(store = activity.store, account = screen.account, onBack = remember(activity) {
                        {
                            activity.screen = Screen.Admin
                        }
                    })
                }
                // The summary labels are built inline from the store and snapshot. If there is no
                // owner, the account line shows the prompt text instead.
                Screen.Settings -> {
                    // How the follow-up label is built: followUpAfterMinutes is looked up in
                    // FOLLOW_UP_OPTIONS by the pair's first value, and the pair's second value is
                    // used. With no match, 90 becomes "90 min". The label is lowercased with
                    // Locale.ROOT so the result does not depend on the device locale, giving for
                    // example "Follow-up 90 min · ask first on". A null value or a missing account
                    // gives "No follow-up · ask first off" when askNewPeopleFirst is false. The
                    // outer `it` is copied into time because the predicate's own `it` shadows it.
                    SettingsHomeScreen(accountName = activity.store.owner?.name ?: "Tell Ingat who you are", followLabel = (snapshot.value.account?.followUpAfterMinutes?.let(block = {
                        val time = it
                        val label = FOLLOW_UP_OPTIONS.firstOrNull(predicate = {
                            it.first == time
                        })?.second ?: "${time} min"
                        val lower = label.lowercase(locale = Locale.ROOT)
                        "Follow-up ${lower}"
                    }) ?: "No follow-up") + " \u00b7 ask first " + (if (activity.store.askNewPeopleFirst) "on" else "off"), calendarLabel = run {
                        // A null account gives a null mode, which falls into the else branch.
                        val mode = snapshot.value.account?.agendaMode
                        // Only the three codes are recognised, and any other string reads as
                        // "off". For example, "EACH" gives "Self reminder before each meeting".
                        // The Calendar branch maps the same codes separately, so a new mode has to
                        // be added in both places.
                        val modeLabel = when (mode) {
                            "DAILY" -> "daily agenda"
                            "EACH" -> "before each meeting"
                            "BOTH" -> "agenda and each meeting"
                            else -> "off"
                        }
                        "Self reminder ${modeLabel}"
                    }, onAccount = remember(activity) {
                        {
                            // Each settings row navigates by setting a fixed Screen.
                            activity.screen = Screen.SettingsAccount
                        }
                    }, onReminders = remember(activity) {
                        {
                            // Opens the reminder defaults screen.
                            activity.screen = Screen.SettingsReminders
                        }
                    }, onCalendar = remember(activity) {
                        {
                            // Opens the calendar settings screen.
                            activity.screen = Screen.SettingsCalendar
                        }
                    }, onAdvanced = remember(activity) {
                        {
                            // Opens the advanced settings screen.
                            activity.screen = Screen.SettingsAdvanced
                        }
                    }, onHelp = remember(activity) {
                        {
                            // Help reached from here leaves through the shared back, not through
                            // an explicit return to Settings.
                            activity.screen = Screen.Help
                        }
                    }, onBack = back)
                }
                // The sub-screens of Settings return explicitly to Settings rather than using
                // back.
                Screen.SettingsAccount -> {
                    // You(false) marks this as a visit after onboarding, so YouScreen's back
                    // returns to SettingsAccount.
                    AccountSettingsScreen(store = activity.store, accountName = activity.store.owner?.name, onYou = remember(activity) {
                        {
                            // Opens YouScreen outside the first-run flow.
                            activity.screen = Screen.You(false)
                        }
                    }, onBack = remember(activity) {
                        {
                            // Returns to the settings home screen.
                            activity.screen = Screen.Settings
                        }
                    })
                }
                // These labels use the same codes as the summary above, but in capitalised form
                // for display on this screen.
                Screen.SettingsCalendar -> {
                    CalendarSettingsScreen(selfReminderMode = when (snapshot.value.account?.agendaMode) {
                        "DAILY" -> "Daily agenda"
                        "EACH" -> "Before each meeting"
                        "BOTH" -> "Agenda and each meeting"
                        else -> "Off"
                    }, onSelfReminders = remember(activity) {
                        {
                            // Opens the self reminder screen, which returns here.
                            activity.screen = Screen.SelfReminder
                        }
                    }, onBack = remember(activity) {
                        {
                            // Returns to the settings home screen.
                            activity.screen = Screen.Settings
                        }
                    })
                }
                // Each change is handed to a suspend update on the activity through scope.launch,
                // so the callback returns at once and the update runs asynchronously. When the
                // account is missing, the lead times default to a single 0.
                Screen.SettingsReminders -> {
                    RemindersSettingsScreen(askNewPeopleFirst = activity.store.askNewPeopleFirst, onAskNewPeopleFirstChange = remember<(Boolean) -> Unit>(scope, activity) {
                        { enabled ->
                            scope.launch {
                                // Runs inside the coroutine launched from the UI callback.
                                activity.updateAskNewPeopleFirst(enabled)
                            }
                        }
                    }, followUpAfterMinutes = snapshot.value.account?.followUpAfterMinutes, onFollowUpChange = remember<(Int?) -> Unit>(scope, activity) {
                        { minutes ->
                            scope.launch {
                                // A null value is passed through unchanged to the activity.
                                activity.updateFollowUpAfterMinutes(minutes)
                            }
                        }
                    }, defaultLeadTimesMinutes = snapshot.value.account?.defaultLeadTimesMinutes ?: listOf(0), onDefaultLeadTimesChange = remember<(List<Int>) -> Unit>(scope, activity) {
                        { v ->
                            scope.launch {
                                // The whole list is passed through as a single update.
                                activity.updateDefaultLeadTimes(v)
                            }
                        }
                    }, onBack = remember(activity) {
                        {
                            // Returns to the settings home screen.
                            activity.screen = Screen.Settings
                        }
                    })
                }
                // tokenMasked is true whenever a non-blank token is stored. The screen gets a
                // yes/no flag here, not the token itself.
                Screen.SettingsAdvanced -> {
                    // onConnect reconnects with the entered server. A blank token field reuses the
                    // stored token, so changing only the server keeps the existing credentials.
                    AdvancedSettingsScreen(server = activity.settings.server, tokenMasked = !activity.settings.token.isBlank(), phase = phase.value, deviceName = activity.getDeviceName(), accountEmail = snapshot.value.account?.name, onConnect = remember<(String, String) -> Unit>(activity) {
                        { server, token ->
                            activity.connect(server, token.ifBlank {
                                // Used only when the entered token is blank.
                                activity.settings.token
                            })
                        }
                    }, onSync = sync, onBack = remember(activity) {
                        {
                            // Returns to the settings home screen.
                            activity.screen = Screen.Settings
                        }
                    }, googleAvailable = GoogleSignIn.isAvailable(), onGoogleSignIn = remember<() -> Unit>(activity) {
                        {
                            // The sign-in flow itself runs on the activity.
                            activity.signInWithGoogle()
                        }
                    }, isAdmin = snapshot.value.account?.isAdmin == true, appLanguage = appLanguage.value, onAppLanguageChange = remember<(String) -> Unit>(activity) {
                        { l ->
                            appLanguage.value = l
                            // The language is written to three places in a row: the local state
                            // driving this UI, the persisted settings, and the shared Tr.language
                            // that the translation helper reads.
                            activity.settings.appLanguage = l
                            // Updating the shared language here lets text read through Tr follow
                            // the change.
                            Tr.language.value = l
                        }
                    }, quietHours = activity.store.owner?.let(block = { owner ->
                        owner.quietStartMinute to owner.quietEndMinute
                    }), onQuietHoursChange = remember<(Int, Int) -> Unit>(scope, activity) {
                        { start, end ->
                            scope.launch {
                                // quietHours is null when there is no owner. Otherwise it pairs
                                // the owner's quiet start and end minutes, and changes are applied
                                // asynchronously.
                                activity.updateQuietHours(start, end)
                            }
                        }
                    })
                }
                // Offers Google sign-in when available, or a code that is submitted as the token
                // to a fixed server string through activity.connect.
                Screen.Welcome -> {
                    WelcomeScreen(googleAvailable = GoogleSignIn.isAvailable(), phase = phase.value, onGoogleSignIn = remember<() -> Unit>(activity) {
                        {
                            // Uses the same sign-in entry point as the advanced settings screen.
                            activity.signInWithGoogle()
                        }
                    }, onSubmit = remember<(String) -> Unit>(activity) {
                        { code ->
                            activity.connect("sync.example", code)
                        }
                    }, onBack = remember(activity) {
                        {
                            // Leaving Welcome goes to Settings.
                            activity.screen = Screen.Settings
                        }
                    })
                }
                // Always returns to calendar settings, where this screen is opened from.
                Screen.SelfReminder -> {
                    SelfReminderScreen(store = activity.store, onBack = remember(activity) {
                        {
                            // Returns to calendar settings.
                            activity.screen = Screen.SettingsCalendar
                        }
                    })
                }
                is Screen.You -> {
                    // screen is a remember key because the back target depends on firstTime.
                    YouScreen(store = activity.store, firstTime = screen.firstTime, onBack = remember(activity, screen) {
                        {
                            // During onboarding (firstTime true), back continues to
                            // FirstRunPeople. Otherwise it returns to the account settings it was
                            // opened from.
                            activity.screen = if (screen.firstTime) Screen.FirstRunPeople else Screen.SettingsAccount
                        }
                    })
                }
                // Help reached from Settings also uses the shared back.
                Screen.Help -> {
                    // Passes only the store and the shared back.
                    HelpScreen(store = activity.store, onBack = back)
                }
            }
        }
        // Checked after the Box, so the dialog is drawn above whichever screen is shown, Tabs
        // included. The local copy allows the non-null smart cast for link.
        val link = activity.pendingLink
        if (link != null) {
            // Dismissing the dialog clears pendingLink. The dialog then disappears on a later
            // composition because the null check above fails.
            AlertDialog(onDismissRequest = remember(activity) {
                {
                    // Clearing the link is the only work done on dismiss.
                    activity.pendingLink = null
                }
            }, confirmButton = PendingLinkConfirmButton(activity, link), dismissButton = PendingLinkDismissButton(activity), title = PendingLinkTitle(), text = PendingLinkText(activity, link))
        }
    }
}
