/*
 * Lets the user pick device phone contacts and save them as people, reporting progress through
 * Compose state. readContacts builds the candidate rows, and addSelected saves those whose number
 * is in the selected set inside a coroutine. Progress is -1 when idle and counts up from 0 while
 * saving. The small private helpers only read or write a MutableState value.
 */
package com.weldebex.ingat.ui

import android.content.Context
import android.provider.ContactsContract
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.SaveException
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import com.weldebex.ingat.logic.Phone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readBusyFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeBusyFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSecondFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeSecondFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readRows(state: MutableState<List<ContactRow>?>): List<ContactRow>? = state.value
private fun readSelected(state: MutableState<Set<String>>): Set<String> = state.value
private fun readQuery(state: MutableState<String>): String = state.value
private fun readProgress(state: MutableState<Int>): Int = state.value
private fun writeProgress(state: MutableState<Int>, value: Int) { state.value = value }
private fun readDone(state: MutableState<Pair<Int, List<String>>?>): Pair<Int, List<String>>? = state.value

/**
 * Saves every selected contact as a new person, counting progress as it goes. When finished,
 * stores the number added and a "name (error)" line for each failure, then resets progress to -1.
 */
private fun addSelected(
    scope: CoroutineScope,
    store: Store,
    progress: MutableState<Int>,
    rows: MutableState<List<ContactRow>?>,
    selected: MutableState<Set<String>>,
    done: MutableState<Pair<Int, List<String>>?>,
) {
    scope.launch {
        writeProgress(progress, 0)
        val failures = ArrayList<String>()
        // Selection is keyed by number, so rows are matched by number rather than by name, and a
        // null row list saves nothing.
        val picked = (readRows(rows) ?: emptyList()).filter { readSelected(selected).contains(it.number) }
        var added = 0
        for (row in picked) {
            try {
                // When there is no account, the language falls back to "ID".
                val body = PersonDraft(
                    name = row.name,
                    phone = row.number,
                    askFirst = store.askNewPeopleFirst,
                    language = store.state.value.account?.language ?: "ID",
                ).body()
                store.savePerson(null, body)
                added++
            } catch (e: SaveException) {
                failures.add("${row.name} (${e.message})")
            }
            // This counts failures as well as successes, so with 3 picked rows progress goes 1, 2,
            // 3 whatever the outcome.
            writeProgress(progress, readProgress(progress) + 1)
        }
        writeDone(done, added to failures)
        // The result is written before progress returns to -1, so it is already set when saving
        // reports as finished.
        writeProgress(progress, -1)
    }
}

/** Reads the device contacts, skipping numbers already in [existing] and exact duplicates. */
fun readContacts(context: Context, existing: Set<String>): List<ContactRow> {
    // Keying by normalized number keeps the first name seen for each number. Because the cursor is
    // sorted by name, that is the alphabetically first one.
    val byNumber = LinkedHashMap<String, ContactRow>()
    val cursor = context.contentResolver.query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
        ),
        null, null,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC",
    ) ?: return emptyList()
    cursor.use {
        while (it.moveToNext()) {
            val name = it.getString(0)?.trim().orEmpty()
            val raw = it.getString(1).orEmpty()
            // Rows whose number Phone.normalize turns into null are dropped.
            val number = Phone.normalize(raw) ?: continue
            if (name.isEmpty() || number in existing || number in byNumber) continue
            byNumber[number] = ContactRow(name, number)
        }
    }
    // The final sort ignores case, so "adi" comes before "Budi" whatever order the provider
    // returned.
    return byNumber.values.sortedBy { it.name.lowercase() }
}
