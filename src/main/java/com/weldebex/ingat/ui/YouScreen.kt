/*
 * Composable form for the owner's name, WhatsApp number, message language and picture, saved
 * through Store. Each field lives in remembered state, seeded once from store.owner, or from the
 * account when no owner exists yet. The button stays enabled only while the name is non-blank,
 * Phone.normalize accepts the number and no save is running. A save runs in a coroutine in a fixed
 * order: setOwner, then setAvatar if the picture changed, then sync, then onBack. firstTime swaps
 * the editor bar for an intro with step dots and labels the button Continue instead of Save.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.Phone
import com.weldebex.ingat.logic.tr
import kotlinx.coroutines.launch

// Create or edit the owner's own profile.
@Composable
fun YouScreen(store: Store, firstTime: Boolean, onBack: () -> Unit) {
    val me = store.owner
    // The name falls back from the owner's name to the account name, then to "". remember has no
    // keys, so these seeds are read only on first composition and later store changes do not reset
    // the fields.
    var name by remember { mutableStateOf(me?.name ?: store.state.value.account?.name ?: "") }
    var number by remember { mutableStateOf(me?.waNumber ?: "") }
    // Language defaults to "ID". A stored value other than "ID" or "EN" leaves both chips
    // unselected until one is tapped.
    var language by remember { mutableStateOf(me?.language ?: (store.state.value.account?.language ?: "ID")) }
    var avatar by remember { mutableStateOf(me?.avatar) }
    var problem by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition, so a name of "  " or a number that normalize maps to null
    // keeps the button disabled.
    val valid = name.isNotBlank() && Phone.normalize(number) != null

    Column(Modifier.verticalScroll(rememberScrollState())) {
        if (firstTime) {
            // Marks this as the first of three steps, index 0.
            StepDots(count = 3, selected = 0)
            Text(tr("Welcome to Ingat"), Modifier.padding(16.dp),
                color = Pastel.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
            Text(tr("Tell Ingat who you are. Reminders you make for yourself go to this WhatsApp number, and people you remind see your name as the sender."),
                Modifier.padding(horizontal = 16.dp), color = Pastel.mut)
        } else {
            EditorBar("You", onBack)
        }

        GlassCard("Picture") {
            // "me" stands in as the id while no owner exists yet.
            PicturePicker(name, me?.id ?: "me", avatar) { avatar = it }
        }

        GlassCard("You") {
            GlassTextField(name, { name = it }, Modifier.fillMaxWidth(), { Text("Name") }, singleLine = true)
            GlassTextField(number, { number = it }, Modifier.fillMaxWidth(), { Text("WhatsApp number") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Messages in"), Modifier.weight(1f), color = Pastel.ink)
                // The chip label "BI" selects the stored value "ID".
                FilterChip(language == "ID", { language = "ID" }, label = { Text("BI") })
                Spacer(Modifier.width(6.dp))
                FilterChip(language == "EN", { language = "EN" }, label = { Text("EN") })
            }
            Problem(problem)
            Button(
                onClick = {
                    scope.launch {
                        // Setting busy disables the button until this save ends, so a second tap
                        // cannot start an overlapping save.
                        busy = true; problem = null
                        try {
                            val cleanName = name.trim()
                            // The raw number is kept only if normalize returns null, which valid
                            // already rules out when the button is enabled.
                            val cleanNumber = Phone.normalize(number) ?: number
                            val saved = store.setOwner(cleanName, cleanNumber, language)
                            // Uses the id returned by setOwner, which a first-time owner did not
                            // have before. The avatar call is skipped when the saved picture
                            // already matches.
                            if (saved.avatar != avatar) store.setAvatar(saved.id, avatar)
                            store.sync()
                            // onBack runs only after setOwner, setAvatar and sync all finish. A
                            // SaveException keeps the screen open and shows its message instead.
                            onBack()
                        } catch (e: SaveException) { problem = e.message }
                        // Reached both after onBack and after a SaveException, which re-enables
                        // the button.
                        busy = false
                    }
                },
                enabled = valid && !busy,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive)
            ) { Text(if (firstTime) "Continue" else "Save", fontWeight = FontWeight.SemiBold) }
        }

        // Sits outside the cards, so it shows in both first-time and edit modes.
        Text(tr("Your number is only used to send you your own reminders. No message is sent to you now."),
            Modifier.padding(horizontal = 20.dp), color = Pastel.mut, fontSize = 12.sp)
    }
}
