/*
 * Edits one contact, new or existing, on a single scrolling sheet, with a save bar pinned below
 * it. On first composition the screen builds a PersonDraft, either from the person in the store
 * snapshot or from store defaults. Every field then edits that draft through copy. Save, remove
 * and resend all go through the local run helper, which shares the busy flag and error text across
 * the screen. Save is enabled only while the draft reports no problem, and onDone fires only after
 * the store call returns without throwing.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.tr
import kotlinx.coroutines.launch

/** The person editor: one sheet for a new contact and for an existing one. */
@Composable
fun PersonEditorScreen(store: Store, personId: String?, onDone: () -> Unit) {
    // The snapshot is read on each recomposition, so existing and its status follow the store, but
    // the draft below does not.
    val snap = store.state.value
    val existing = personId?.let { snap.people[it] }
    // The remember call has no keys, so the draft is built once per screen instance and later
    // store updates never overwrite the user's edits.
    val draft = remember {
        mutableStateOf(
            existing?.let {
                // The draft copies the stored person, turning lists into editable text: aliases
                // ["Bu", "Ibu Sari"] become "Bu, Ibu Sari" and a null email becomes "". A new
                // person instead takes askFirst from the store setting, and language from the
                // account or "ID".
                PersonDraft(
                    id = it.id, name = it.name, aliasesText = it.aliases.joinToString(", "),
                    waNumber = it.waNumber, email = it.email ?: "",
                    language = it.language, leadTimesMinutes = it.leadTimesMinutes.toSet(),
                    quietStartMinute = it.quietStartMinute, quietEndMinute = it.quietEndMinute,
                    canCreate = it.canCreate,
                    escalateToOwner = it.escalateToOwner,
                    isOwner = it.isOwner,
                    status = it.status,
                    avatar = it.avatar,
                )
            } ?: PersonDraft(askFirst = store.askNewPeopleFirst, language = store.state.value.account?.language ?: "ID")
        )
    }
    // The error text is shown by Problem, saving disables every action button, and freeToMessage
    // confirms a resend.
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val freeToMessage = remember { mutableStateOf<String?>(null) }
    // Whether the other-names/email card shows its explanation and fields.
    val moreOpen = remember { mutableStateOf(false) }
    // Coroutines launched here belong to the composition, so leaving the screen cancels any store
    // call still running.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // Runs a store call in the screen's scope, marking it busy and keeping
    // any failure for display.
    fun run(block: suspend () -> Unit) {
        // Each call clears the old error first, and finally resets saving even when the block
        // throws. A failure with no message falls back to the translated text.
        scope.launch {
            saving.value = true
            error.value = null
            try {
                block()
            } catch (e: Exception) {
                error.value = e.message ?: tr("Something went wrong")
            } finally {
                saving.value = false
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        // The title uses the stored name, not the draft, so it does not change while the user
        // types.
        EditorBar(if (existing == null) "New person" else existing.name, onDone)

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            GlassCard("Picture") {
                // A person without an id passes "new" as the picker's identifier.
                PicturePicker(
                    draft.value.name, draft.value.id ?: "new", draft.value.avatar
                ) { next ->
                    draft.value = draft.value.copy(avatar = next)
                }
            }

            // The description is picked top-down: owner first, then new (split on askFirst), then
            // PENDING or STOPPED status. Any other existing status, for example an active one,
            // gets the number-change warning.
            GlassCard(
                "Who",
                when {
                    draft.value.isOwner ->
                        "Your own number is set on the server. Reminders with nobody chosen go here, and people you remind see your name as the sender."
                    existing == null ->
                        if (draft.value.askFirst)
                            "They get a WhatsApp message asking them to reply YES. Their reminders wait until they do."
                        else
                            "They receive reminders straight away. Tell them first, so the messages are expected. They can reply STOP at any time."
                    existing.status == "PENDING" -> "They have been asked on WhatsApp to reply YES. Their reminders wait until they do."
                    existing.status == "STOPPED" -> "This person replied STOP and receives nothing."
                    else -> "Changing the number means they must agree again."
                },
            ) {
                // The owner's name and number cannot be edited here.
                if (!draft.value.isOwner) {
                    OutlinedTextField(
                        draft.value.name,
                        { draft.value = draft.value.copy(name = it) },
                        label = { Text(tr("Name")) },
                    )
                    OutlinedTextField(
                        draft.value.waNumber,
                        { draft.value = draft.value.copy(waNumber = it) },
                        label = { Text(tr("WhatsApp number")) },
                    )
                }
                // A person still waiting for their YES can be asked again.
                if (existing != null && existing.status == "PENDING") {
                    // Only a PENDING person offers a resend. The confirmation is set only if
                    // resendInvite returns without throwing.
                    TextButton(
                        onClick = {
                            run {
                                store.resendInvite(existing.id)
                                freeToMessage.value = tr("Sent again.")
                            }
                        },
                        enabled = !saving.value,
                    ) {
                        Text(tr("Ask again"))
                    }
                }
                // The confirmation stays shown for the rest of the screen's life.
                freeToMessage.value?.let { Text(it) }
            }

            // Other names, email and permissions fold into one summary card.
            if (!draft.value.isOwner) {
                val extras = mutableListOf<String>()
                if (draft.value.aliasesText.isNotBlank()) extras += tr("other names")
                if (draft.value.email.isNotBlank()) extras += tr("email")
                if (!draft.value.isOwner && draft.value.canCreate)
                    extras += tr("can create")
                // With other names and canCreate set, the summary reads "other names, can create".
                // With nothing set, it shows the placeholder prompt instead.
                val summary = extras.joinToString(", ")
                    .ifEmpty { tr("Other names, email…") }
                GlassCard(
                    null,
                    if (moreOpen.value)
                        "Other names are what you might call them in a message, separated by commas. The email matches them to calendar invitations."
                    else null,
                ) {
                    // Tapping the summary toggles both the explanation and the fields beneath it.
                    Text(
                        summary,
                        Modifier.fillMaxWidth().clickable { moreOpen.value = !moreOpen.value },
                    )
                    if (moreOpen.value) {
                        OutlinedTextField(
                            draft.value.aliasesText,
                            { draft.value = draft.value.copy(aliasesText = it) },
                            label = { Text(tr("Other names")) },
                        )
                        OutlinedTextField(
                            draft.value.email,
                            { draft.value = draft.value.copy(email = it) },
                            label = { Text(tr("Email")) },
                        )
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(tr("Can create meetings"), Modifier.weight(1f))
                            Switch(draft.value.canCreate, { draft.value = draft.value.copy(canCreate = it) })
                        }
                    }
                }
            }

            Column(Modifier.padding(16.dp)) {
                // A store error takes precedence. The draft's own problem appears only once a name
                // or number has been typed, so a blank new form shows no complaint even though
                // Save stays disabled.
                Problem(
                    error.value ?: draft.value.takeIf { (it.name.isNotBlank() || it.waNumber.isNotBlank()) }
                        ?.problem
                )
                // Removal is offered only for a stored person who is not the owner. onDone runs
                // only after removePerson succeeds.
                if (existing != null && !existing.isOwner) {
                    TextButton(
                        onClick = {
                            run {
                                store.removePerson(existing.id)
                                onDone()
                            }
                        },
                        enabled = !saving.value,
                    ) {
                        Text(tr("Remove this person"))
                    }
                }
            }
            // This spacer keeps the last card clear of the save bar when the list is scrolled to
            // the end.
            Spacer(Modifier.height(8.dp))
        }

        // Enabling depends only on draft.problem. The saving flag is passed separately, so the bar
        // can show progress during a call.
        SaveBar(
            label = if (existing == null) "Add person" else "Save changes",
            enabled = draft.value.problem == null,
            saving = saving.value,
            onClick = {
                run {
                    // The draft as it stands at tap time is saved. If savePerson throws, onDone is
                    // skipped and the message appears in Problem.
                    store.savePerson(draft.value)
                    onDone()
                }
            },
        )
    }
}
