/*
 * Shows the Tabs screen's add button, which switches MainActivity.screen to an editor with both
 * arguments null.
 */
package com.weldebex.ingat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.weldebex.ingat.ui.NewReminderText
import com.weldebex.ingat.ui.Pastel

/** The Tabs screen's "New reminder" button: opens an empty reminder editor. */
fun TabsFab(activity: MainActivity): @Composable () -> Unit = {
    ExtendedFloatingActionButton(
        onClick = { activity.screen = Screen.EditReminder(null, null) },
        containerColor = Pastel.lime, contentColor = Pastel.olive,
    ) {
        Icon(Icons.Filled.Add, contentDescription = null)
        // The with block supplies NewReminderText as the receiver that Content is called on,
        // inside the button's row.
        with(NewReminderText) { Content() }
    }
}
