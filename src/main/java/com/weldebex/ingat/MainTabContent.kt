/*
 * Renders the main scaffold's body by picking one screen from the activity's selected tab index
 * and wiring that screen's callbacks back to the activity. Each call reads the shared snapshot and
 * sync-phase states, so new values from either recompose the visible screen. Navigation callbacks
 * hand a Screen value to activity.setScreen. Text and call actions launch textReminder or
 * callReminder in the supplied scope. Filter and sub-tab changes write both the Compose state and
 * activity.settings.
 */
package com.weldebex.ingat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.ui.MessagesScreen
import com.weldebex.ingat.ui.MoreScreen
import com.weldebex.ingat.ui.PeopleScreen
import com.weldebex.ingat.ui.TodayScreen
import com.weldebex.ingat.ui.UpcomingScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the main scaffold: shows the screen of the currently selected
 * tab of [MainActivity].
 */
internal class MainTabContent(
    private val activity: MainActivity,
    private val sync: () -> Unit,
    private val close: (ReminderDTO) -> Unit,
    private val scope: CoroutineScope,
    private val snapshotState: State<Snapshot>,
    private val phaseState: State<SyncPhase>,
    private val upcomingFilterState: MutableState<String>,
    private val messagesTabState: MutableState<String>,
) : @Composable (PaddingValues) -> Unit {
    /**
     * Reads activity.tab on every call, so the padding and the screen both follow whatever tab
     * value is current when the scaffold recomposes.
     */
    @Composable override fun invoke(padding: PaddingValues) {
        // Tabs 1..3 only take the bottom inset; the other tabs take the full padding.
        val tabContentModifier = if (activity.tab in 1..3) {
            // The top inset is left out, so these screens start at the top edge of the scaffold
            // body; with insets of top 64dp and bottom 80dp, only the 80dp is applied.
            Modifier.padding(bottom = padding.calculateBottomPadding())
        } else {
            // Tab 0 and any index outside 0..3 reach this branch.
            Modifier.padding(padding)
        }
        Box(tabContentModifier, contentAlignment = Alignment.TopStart) {
            // Any index other than 0 to 3 falls to the else branch, so an out-of-range tab shows
            // MoreScreen instead of failing.
            when (activity.tab) {
                // Editing passes the reminder's id with a null second argument, while a new task
                // passes null for both.
                0 -> TodayScreen(snapshotState.value, phaseState.value,
                    onSync = sync, onCloseReminder = close,
                    onEditReminder = { activity.setScreen(Screen.EditReminder(it.id, null)) },
                    onQuestions = { activity.setScreen(Screen.Help) },
                    onNewTask = { activity.setScreen(Screen.EditReminder(null, null)) },
                    onTextReminder = { r, whom -> scope.launch { textReminder(activity, r, whom) } },
                    onCallReminder = { r, whom -> scope.launch { callReminder(activity, r, whom) } })
                // A filter change sets the Compose state, so the screen recomposes with it, and
                // also copies it into activity.settings.upcomingFilter.
                1 -> UpcomingScreen(snapshotState.value, phaseState.value,
                    onSync = sync, onCloseReminder = close,
                    onEditReminder = { activity.setScreen(Screen.EditReminder(it.id, null)) },
                    filter = upcomingFilterState.value,
                    onFilterChange = { f -> upcomingFilterState.value = f; activity.settings.upcomingFilter = f })
                // The messages sub-tab follows the same two-write pattern as the upcoming filter.
                2 -> MessagesScreen(snapshotState.value, phaseState.value,
                    onSync = sync,
                    onTextReminder = { r, whom -> scope.launch { textReminder(activity, r, whom) } },
                    tab = messagesTabState.value,
                    onTabChange = { t -> messagesTabState.value = t; activity.settings.messagesTab = t },
                    onEditReminder = { activity.setScreen(Screen.EditReminder(it.id, null)) })
                // A null group opens EditGroup(null); a non-null group opens GroupDetail rather
                // than the editor.
                3 -> PeopleScreen(snapshotState.value, phaseState.value,
                    onSync = sync,
                    onEditPerson = { activity.setScreen(Screen.EditPerson(it)) },
                    onEditGroup = { g -> activity.setScreen(if (g == null) Screen.EditGroup(null) else Screen.GroupDetail(g)) },
                    onImportContacts = { activity.setScreen(Screen.ImportContacts()) },
                    onYou = { activity.setScreen(Screen.You(false)) })
                else -> { val a = snapshotState.value.account
                    // isAdmin is true only when an account exists and its flag is true; with no
                    // account it is false and the label is null. Every admin callback is passed
                    // either way, so MoreScreen decides which of them appear.
                    MoreScreen(isAdmin = a?.isAdmin == true, accountLabel = a?.name,
                        onOpenReports = { activity.setScreen(Screen.Reports) },
                        onOpenAdmin = { activity.setScreen(Screen.Admin) },
                        onOpenSettings = { activity.setScreen(Screen.Settings) },
                        onOpenHelp = { activity.setScreen(Screen.Help) },
                        onOpenInbox = { activity.setScreen(Screen.AdminInbox) },
                        onOpenPricing = { activity.setScreen(Screen.AdminPricing) },
                        onOpenCoupons = { activity.setScreen(Screen.AdminCoupons) },
                        onOpenPayments = { activity.setScreen(Screen.AdminPayments) },
                        onOpenHealth = { activity.setScreen(Screen.AdminHealth) },
                        onOpenAccount = { activity.setScreen(Screen.SettingsAccount) }) }
            }
        }
    }
}
