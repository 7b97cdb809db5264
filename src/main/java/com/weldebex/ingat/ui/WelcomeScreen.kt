/*
 * Shows the first screen for a phone that is not connected. It holds an optional Google sign-in
 * card, a card for pasting a connection code, and a button that calls onBack. The typed code and a
 * local problem message live in remembered state. Connect hands the trimmed code to onSubmit, and
 * both sign-in buttons are disabled while phase is Syncing. When phase is Failed, its message is
 * shown under the Connect button, next to any local problem.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.tr

/** The first screen of a phone that is not connected yet: a connection code, or Google sign-in. */
@Composable
fun WelcomeScreen(
    googleAvailable: Boolean,
    phase: SyncPhase,
    onGoogleSignIn: () -> Unit,
    onSubmit: (String) -> Unit,
    onBack: () -> Unit,
) {
    // remember keeps the typed code across recompositions but not across a configuration change.
    var code by remember { mutableStateOf("") }
    // Null means no local problem. The field's change handler clears it on every keystroke, so an
    // old message never sits beside new input.
    var problem by remember { mutableStateOf<String?>(null) }
    // Only the Syncing phase disables the buttons; Idle and Failed leave them usable for a retry.
    val busy = phase is SyncPhase.Syncing

    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text(tr("Welcome to Ingat"), Modifier.padding(16.dp),
            color = Pastel.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)

        // Without Google sign-in, the whole card is skipped and only the connection code path
        // remains.
        if (googleAvailable) {
            GlassCard("GET STARTED", "Makes your account, or opens the one you already have on another phone with the same e-mail. The trial gives 50 reminders for 30 days.") {
                Button(
                    onClick = onGoogleSignIn, enabled = !busy, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive),
                ) { Text(tr("Sign in with Google"), fontWeight = FontWeight.SemiBold) }
            }
        }

        // The code card is always shown, whether or not Google sign-in is available.
        GlassCard("Use a connection code", "Easiest: scan the pairing QR with the camera and tap Open in Ingat. Or paste the code here.") {
            GlassTextField(
                code, { code = it; problem = null }, Modifier.fillMaxWidth(),
                label = { Text(tr("Connection code")) },
                placeholder = { Text(tr("Paste the code (ingat_dev_…)")) },
                singleLine = true,
            )
            // Problem is given the local message, which may be null.
            Problem(problem)
            // A blank or whitespace-only code sets a local problem instead of calling onSubmit.
            // Otherwise the code is trimmed, so an entry with spaces around it arrives without
            // them.
            OutlinedButton(
                onClick = { if (code.isBlank()) problem = "Paste the connection code first." else onSubmit(code.trim()) },
                enabled = !busy, modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("Connect"), color = Pastel.ink, fontWeight = FontWeight.SemiBold) }
            // A failed connection reads as the sync phase says.
            if (phase is SyncPhase.Failed) Problem(phase.message)
        }

        // Although it is labelled Settings, this button calls onBack.
        TextButton(onClick = onBack, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text(tr("Settings"), color = Pastel.mut)
        }
    }
}
