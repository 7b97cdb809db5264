/*
 * Lists every destination the app can navigate to as one closed set of values, so a `when` over a
 * Screen must handle each case or supply an else branch. Screens with no inputs are singleton
 * objects, while screens that need an id, a payload or a return target are data classes compared
 * by their fields.
 */
package com.weldebex.ingat

import com.weldebex.ingat.net.AdminAccountDTO
import com.weldebex.ingat.net.FavouriteDTO
import com.weldebex.ingat.net.TemplateDTO
import com.weldebex.ingat.ui.SupportUser

sealed interface Screen {
    // Welcome and profile setup.
    data object Welcome : Screen
    data class You(val firstTime: Boolean) : Screen

    // First-run screens.
    data object FirstRunPeople : Screen
    data object FirstRunReminder : Screen

    // Main app.
    data object Tabs : Screen

    // People and reminders.
    data class EditPerson(val id: String?, val returnTo: Screen = Screen.Tabs) : Screen
    /**
     * id and template have no defaults and must be passed, even as null, while the other two start
     * as null.
     */
    data class EditReminder(
        val id: String?,
        val template: TemplateDTO?,
        /** Title the reminder starts with. */
        val initialTitle: String? = null,
        /** Favourite the reminder starts from. */
        val favourite: FavouriteDTO? = null,
    ) : Screen
    data object SelfReminder : Screen
    data class ImportContacts(val returnTo: Screen = Screen.Tabs) : Screen

    // Groups.
    data class GroupDetail(val id: String) : Screen
    data class EditGroup(val id: String?) : Screen

    // Settings home.
    data object Settings : Screen
    // Settings sub-screens.
    data object SettingsAccount : Screen
    data object SettingsCalendar : Screen
    data object SettingsReminders : Screen
    data object SettingsAdvanced : Screen
    data object Help : Screen
    data object Reports : Screen

    // Admin console.
    data object Admin : Screen
    /**
     * Equality of two such values rests on the equals of the whole account object, not on an id.
     */
    data class AdminAccount(val account: AdminAccountDTO) : Screen
    data object AdminHealth : Screen
    data object AdminInbox : Screen
    /**
     * This also carries a full object, so two threads are equal only when their SupportUser values
     * are equal.
     */
    data class AdminThread(val user: SupportUser) : Screen
    data object AdminPayments : Screen
    data object AdminCoupons : Screen
    data object AdminPricing : Screen
}
