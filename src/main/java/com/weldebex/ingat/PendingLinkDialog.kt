package com.weldebex.ingat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.weldebex.ingat.logic.PairingLink
import com.weldebex.ingat.logic.tr

// Slots of the dialog MainActivityOnCreateContent shows for an incoming ingat://connect link.

fun PendingLinkTitle(): @Composable () -> Unit = { Text(tr("Connect this device?")) }

fun PendingLinkText(activity: MainActivity, link: PairingLink): @Composable () -> Unit = {
    val now = PairingLink.serverHost(activity.settings.server)
    Text(if (now == null) "Ingat will sync with ${link.serverName}." else "Ingat will sync with ${link.serverName} instead of $now.")
}

/** Connects to the link's server with its token; clearing pendingLink closes the dialog. */
fun PendingLinkConfirmButton(activity: MainActivity, link: PairingLink): @Composable () -> Unit = {
    TextButton(onClick = { activity.pendingLink = null; activity.connect(link.server, link.token) }) { Text(tr("Connect")) }
}

fun PendingLinkDismissButton(activity: MainActivity): @Composable () -> Unit = {
    TextButton(onClick = { activity.pendingLink = null }) { Text(tr("Cancel")) }
}
