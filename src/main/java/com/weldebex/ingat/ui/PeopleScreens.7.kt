/*
 * Shows a contacts import screen. It checks the contacts permission and, once granted, loads
 * contact rows off the main thread, excluding numbers that already belong to people in the store.
 * Each number the user ticks goes into a set that the search filter, the select-all toggle, the
 * list and the save action all share. Saving runs addSelectedContacts in a coroutine and reports
 * progress as it goes. The resulting counts replace the list with a summary card, so the flow
 * always runs permission, load, select, add, summary.
 */
package com.weldebex.ingat.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Asks for contacts permission, loads contacts not yet in the app, and lets the user pick people to add.
@Composable
fun ContactsImportScreen(store: Store, onDone: () -> Unit) {
    val ctx = LocalContext.current
    // Seeded from the current permission so that a user who already granted it skips the dialog;
    // the LaunchedEffect below is keyed on this value and reruns when it flips.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // Set together with granted when the dialog returns; the effect only launches the request
    // while this is still false.
    var asked by remember { mutableStateOf(false) }
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        granted = it; asked = true
    }
    // Null means the load has not finished, which selects the loading card; a non-null list, even
    // an empty one, shows the picker.
    var rows by remember { mutableStateOf<List<ContactRow>?>(null) }
    // Holds contact numbers, the same string used as the list item key and handed to
    // addSelectedContacts.
    var selected by remember { mutableStateOf<Set<String>>(emptySet()) }
    var search by remember { mutableStateOf("") }
    // -1 means idle; any value of 0 or more is the index reported by the add callback, and it
    // disables checkboxes and row clicks and marks the save bar busy.
    var progress by remember { mutableStateOf(-1) }
    // Holds the added count and the skipped entries; once set, the summary card takes precedence
    // over the list.
    var done by remember { mutableStateOf<Pair<Int, List<String>>?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(granted) {
        if (granted) {
            // Snapshot of existing waNumbers taken when loading starts, passed as the set of
            // numbers to leave out.
            val have = store.state.value.people.values.map { it.waNumber }.toSet()
            // The contact query runs on Dispatchers.IO, and the result is assigned back inside the
            // effect's coroutine.
            rows = withContext(Dispatchers.IO) { loadContactRows(ctx, have) }
        } else if (!asked) {
            permLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    Column(Modifier.fillMaxSize()) {
        EditorBar("Import from Contacts", onBack = onDone)
        // Branch order matters: a missing permission wins, then a finished import, then the
        // loading state.
        when {
            !granted -> GlassCard {
                Text(
                    tr("Ingat needs access to your contacts to pick people from the list. The app does not read or store anything else. Grant access in system settings if needed."),
                    color = Pastel.textDim, fontSize = 13.sp
                )
            }
            done != null -> GlassCard {
                // The branch condition guarantees done is non-null here.
                val (added, skipped) = done!!
                // Built without tr, so 1 gives "1 person added" and 3 gives "3 people added".
                Text("$added ${if (added == 1) "person" else "people"} added",
                    color = Pastel.limeDeep, fontWeight = FontWeight.SemiBold)
                if (skipped.isNotEmpty()) {
                    Text(tr("Not added: ") + skipped.joinToString("; "),
                        color = Pastel.violet, fontSize = 13.sp)
                }
                if (store.askNewPeopleFirst) {
                    Text(tr("Each new person gets a WhatsApp message asking them to reply YES; reminders wait until they do."),
                        color = Pastel.mut, fontSize = 13.sp)
                }
                TextButton(onClick = onDone) { Text(tr("Done"), color = Pastel.violet) }
            }
            rows == null -> GlassCard {
                Text(tr("Loading contacts…"), color = Pastel.textDim)
            }
            else -> {
                if (progress >= 0) {
                    // Fraction of the current selection; with 3 of 12 done it shows 0.25, and
                    // coerceAtLeast(1) avoids dividing by zero on an empty set.
                    LinearProgressIndicator(
                        progress = { progress.toFloat() / selected.size.coerceAtLeast(1) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                        color = Pastel.limeDeep
                    )
                }
                GlassCard("${rows!!.size} contacts not yet in Ingat") {
                    GlassTextField(search, { search = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text(tr("Search name or number")) },
                        singleLine = true)
                    Row {
                        // A blank search keeps every row; otherwise name matching ignores case
                        // while number matching is a plain substring, so "ann" finds "Anna" and
                        // "0812" finds numbers containing it.
                        val filtered = (rows ?: emptyList()).filter { r ->
                            search.isBlank() ||
                                r.name.contains(search, true) || r.number.contains(search)
                        }
                        // The toggle only adds or removes the visible numbers: with 5 of them all
                        // ticked, it clears just those 5 and keeps any selection hidden by the
                        // search.
                        val allSel = filtered.isNotEmpty() && filtered.all { it.number in selected }
                        TextButton(onClick = {
                            selected = if (allSel) selected - filtered.map { it.number }.toSet()
                                       else selected + filtered.map { it.number }
                        }, enabled = filtered.isNotEmpty()) {
                            Text(if (allSel) tr("Deselect all") else tr("Select all"), color = Pastel.violet)
                        }
                    }
                }
                // Recomputed with the same rule as the filter above, which drives the select-all
                // toggle; the two copies must stay identical or the toggle and the list will
                // disagree.
                val filtered = (rows ?: emptyList()).filter { r ->
                    search.isBlank() ||
                        r.name.contains(search, true) || r.number.contains(search)
                }
                LazyColumn(Modifier.weight(1f)) {
                    // Keying by number keeps each row's state attached to its contact as the
                    // filter changes; keys must be unique, so this relies on distinct numbers
                    // among the rows.
                    items(filtered, key = { it.number }) { r ->
                        val on = r.number in selected
                        Row(
                            Modifier.fillMaxWidth()
                                .clickable(enabled = progress < 0) {
                                    selected = if (on) selected - r.number else selected + r.number
                                }
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                on,
                                { c -> selected = if (c) selected + r.number else selected - r.number },
                                enabled = progress < 0,
                                colors = CheckboxDefaults.colors(checkedColor = Pastel.limeDeep)
                            )
                            Column(Modifier.padding(start = 6.dp).weight(1f)) {
                                Text(r.name, color = Pastel.ink, fontSize = 14.sp,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(r.number, color = Pastel.textDim,
                                    fontSize = 11.sp, maxLines = 1)
                            }
                        }
                    }
                    item { Spacer(Modifier.height(20.dp)) }
                }
                // The label follows the selection size, for example "Add 1 person" or "Add 4
                // people"; the button stays disabled when nothing is ticked.
                SaveBar(
                    if (selected.isEmpty()) "Add people"
                    else "Add ${selected.size} ${if (selected.size == 1) "person" else "people"}",
                    enabled = selected.isNotEmpty(), busy = progress >= 0
                ) {
                    // The scope belongs to this composition, so leaving the screen cancels the
                    // add.
                    scope.launch {
                        progress = 0
                        // Receives the full row list and the selected numbers; the callback's
                        // first argument becomes progress.
                        val (ok, skip) = addSelectedContacts(
                            store, rows ?: emptyList(), selected
                        ) { i, _ -> progress = i }
                        // Progress returns to idle before done is set, and setting done switches
                        // the screen to the summary card.
                        progress = -1
                        done = ok to skip
                    }
                }
            }
        }
    }
}
