package com.weldebex.ingat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.weldebex.ingat.logic.PairingLink
import com.weldebex.ingat.logic.tr

// Slots of the dialog MainActivityOnCreateContent shows for an incoming ingat://connect link.

class PendingLinkTitle : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Text(tr("Connect this device?"))
    }
}

class PendingLinkText(private val activity: MainActivity, private val link: PairingLink) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        val now = PairingLink.serverHost(activity.settings.server)
        Text(if (now == null) "Ingat will sync with ${link.serverName}." else "Ingat will sync with ${link.serverName} instead of $now.")
    }
}

/** Connects to the link's server with its token; clearing pendingLink closes the dialog. */
class PendingLinkConfirmButton(private val activity: MainActivity, private val link: PairingLink) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        TextButton(onClick = { activity.pendingLink = null; activity.connect(link.server, link.token) }) { Text(tr("Connect")) }
    }
}

class PendingLinkDismissButton(private val activity: MainActivity) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        TextButton(onClick = { activity.pendingLink = null }) { Text(tr("Cancel")) }
    }
}
