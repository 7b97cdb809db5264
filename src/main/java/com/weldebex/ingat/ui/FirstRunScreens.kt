/*
 * Draws the last two steps of a three-step first-run onboarding flow as Compose screens, each
 * headed by StepDots to mark the current step. The people step collects the store's state and
 * recomposes whenever it changes, listing every non-owner person with a status chip. Importing,
 * adding, moving on and skipping are all left to callbacks the caller passes in. The reminder step
 * holds no state and only forwards its two button taps.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO

/** Small progress indicator across the short first-run flow. */
@Composable
fun StepDots(count: Int, selected: Int) {
    // The dots sit centred with a fixed 6dp gap, whatever their widths.
    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
    ) {
        for (i in 0 until count) {
            // The selected dot is stretched into a 22dp pill, while every other dot stays an 8dp
            // circle.
            val w = if (i == selected) 22.dp else 8.dp
            Spacer(
                Modifier
                    .width(w)
                    .height(8.dp)
                    .background(
                        when {
                            // Colour shows progress. With selected = 1, dot 0 is lime (done), dot
                            // 1 is limeDeep (current) and dot 2 is glassEdge (ahead). A selected
                            // value outside 0 until count leaves no dot marked as current.
                            i == selected -> Pastel.limeDeep
                            i < selected -> Pastel.lime
                            else -> Pastel.glassEdge
                        },
                        CircleShape,
                    ),
            )
        }
    }
}

/** First-run onboarding, step 2 of 3: people. */
@Composable
fun FirstRunPeopleScreen(
    store: Store,
    onImportContacts: () -> Unit,
    onAddPerson: () -> Unit,
    onNext: () -> Unit,
    onSkip: () -> Unit,
) {
    // collectAsState subscribes to the store's state flow, so the list below redraws when people
    // are imported or added elsewhere and the store updates.
    val state by store.state.collectAsState()
    // The owner is left out, so only people who can be reminded appear. Lowercasing before sorting
    // makes the order case-insensitive, so "alice" comes before "Bob". This is recomputed on every
    // recomposition.
    val people = state.people.values.filter { !it.isOwner }.sortedBy { it.name.lowercase() }

    // The whole step scrolls, because the people list can grow past the screen height.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // selected is zero-based, so 1 marks the second of the three dots.
        StepDots(count = 3, selected = 1)
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(tr("Who you remind"), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Pastel.ink, modifier = Modifier.weight(1f))
            // The header button leaves through onSkip, which is separate from the bottom button's
            // onNext.
            TextButton(onClick = onSkip) { with(LaterButtonText) { Content() } }
        }
        Text(
            tr("Two or three is a good start. Each gets a WhatsApp message asking them to agree, unless you turned that off in Settings."),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Pastel.mut,
        )

        GlassCard {
            Button(onClick = onImportContacts, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive)) {
                with(ImportContactsText) { Content() }
            }
            OutlinedButton(onClick = onAddPerson, modifier = Modifier.fillMaxWidth()) {
                with(AddByHandText) { Content() }
            }
        }

        // When no one has been added yet, the list card is left out entirely rather than shown
        // empty.
        if (people.isNotEmpty()) {
            // The title pluralises by count: 1 gives "1 person" and 3 gives "3 people". Only the
            // noun goes through tr, and the number is joined in front of it.
            GlassCard("${people.size} ${tr(if (people.size == 1) "person" else "people")}") {
                people.forEachIndexed { i, p ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(p.name, color = Pastel.ink, modifier = Modifier.weight(1f))
                        StatusChip(statusLabel(p), statusTone(p))
                    }
                    // Dividers go only between rows, so three people get two dividers and one
                    // person gets none.
                    if (i < people.size - 1) HorizontalDivider(color = Pastel.glassEdge)
                }
            }
        }

        Column(Modifier.padding(16.dp)) {
            OutlinedButton(onClick = onNext, modifier = Modifier.fillMaxWidth()) {
                // Both labels call onNext, and only the wording changes. An empty list shows "Skip
                // for now", and any person added turns it into "Continue".
                Text(tr(if (people.isEmpty()) "Skip for now" else "Continue"), color = Pastel.ink, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** First-run onboarding, step 3 of 3: the first reminder itself. */
@Composable
fun FirstRunReminderScreen(
    onCreateReminder: () -> Unit,
    onLater: () -> Unit,
) {
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Marks the third dot as current and shows the first two as done.
        StepDots(count = 3, selected = 2)
        Text(tr("Your first reminder"), modifier = Modifier.padding(16.dp), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Pastel.ink)
        Text(
            tr("What needs doing, when, and who to remind. One WhatsApp message goes out per person, with Done and Snooze buttons. Your own reminders come to your number."),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Pastel.mut,
        )
        GlassCard(footer = "You can also message Ingat on WhatsApp: “ingatkan Budi besok 9 pagi kirim laporan”.") {
            Button(onClick = onCreateReminder, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive)) {
                Text(tr("Add your first reminder"), fontWeight = FontWeight.SemiBold)
            }
            // This is the step's only way out other than creating a reminder, because this screen
            // has no header skip button.
            OutlinedButton(onClick = onLater, modifier = Modifier.fillMaxWidth()) {
                with(DoItLaterText) { Content() }
            }
        }
    }
}
