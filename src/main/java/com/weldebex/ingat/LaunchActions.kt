package com.weldebex.ingat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.ReminderDTO

// The text and call actions of Today and Messages (MainTabContent); failures show through the sync phase.

/** The "Nudge" of Today and Messages: the reminder goes to [whom] once more, now. */
suspend fun textReminder(activity: MainActivity, r: ReminderDTO, whom: String) {
    try { activity.store.nudgeRecipient(r.id, whom) } catch (e: SaveException) { activity.store.phaseFailed(Store.describe(e)) }
}

/** Today's call action: the system dialer with [whom]'s number. */
suspend fun callReminder(activity: MainActivity, r: ReminderDTO, whom: String) {
    val number = activity.store.state.value.people[whom]?.waNumber
        ?: return activity.store.phaseFailed("That item no longer exists on the server.")
    try {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)))
    } catch (e: ActivityNotFoundException) {
        activity.store.phaseFailed(Store.describe(e))
    }
}
