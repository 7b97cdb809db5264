/*
 * Renders one group's detail screen from the store's state flow. Each recomposition looks the
 * group up by id and rebuilds the sorted member and candidate lists from the collected snapshot,
 * so the screen holds no copy of them. Remove, add and rename all go through the local save
 * helper, which copies the group with a new name or member set and passes it to store.saveGroup in
 * a coroutine. Delete takes two taps: the first sets confirmDelete, and the second calls
 * store.deleteGroup and then onBack. A failure from either store call is written into error and
 * shown under the actions.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.PersonDTO
import kotlinx.coroutines.launch

// Group detail screen: its member list, the people that can still be added, and the
// rename / delete actions.
@Composable
fun GroupDetailScreen(
    store: Store,
    groupId: String,
    onBack: () -> Unit,
    onPerson: (String) -> Unit,
) {
    // collectAsState recomposes the screen on every new snapshot, and the title, members and
    // candidates below are all recomputed from it.
    val snapshot by store.state.collectAsState()
    // This is null when the id is absent from the snapshot, and then only the "Group not found."
    // card is drawn.
    val group: GroupDTO? = snapshot.groups[groupId]
    // These remembered values survive recomposition only. nameText starts empty rather than
    // holding the group's current name.
    var isAdding by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var nameText by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Stores the group with the given name and members; a failure is shown through error.
    fun save(name: String = group?.name ?: "", memberIds: Set<String>) {
        // group is a local val, so after this check the coroutine below can use it as non-null.
        if (group == null) return
        // Clearing error first means a message always belongs to the latest attempt.
        error = null
        scope.launch {
            try {
                // Going through a Set drops duplicates before saving, so [a, b, a] is saved as two
                // ids.
                store.saveGroup(group.copy(name = name, memberIds = memberIds.toList()))
            } catch (e: Exception) {
                // If the exception has no message, error stays null and nothing is shown.
                error = e.message
            }
        }
    }

    // Member ids with no matching person are skipped. Names sort case-insensitively, so "bob"
    // comes before "Carl".
    val members: List<PersonDTO> = (group?.memberIds ?: emptyList())
        .mapNotNull { id -> snapshot.people[id] }
        .sortedBy { item -> item.name.lowercase() }
    // People that are neither in the group, the owner, nor stopped.
    val candidates: List<PersonDTO> = snapshot.people.values
        .filter { person ->
            (group?.memberIds ?: emptyList()).contains(person.id) == false &&
                person.isOwner == false &&
                person.status != "STOPPED"
        }
        .sortedBy { item -> item.name.lowercase() }

    Column(modifier = Modifier.fillMaxSize()) {
        EditorBar(title = group?.name ?: "Group", onBack = onBack)
        if (group == null) {
            GlassCard { Text(text = "Group not found.") }
        } else {
            // weight(1f) gives the list whatever height is left under the bar.
            LazyColumn(modifier = Modifier.weight(1f)) {
                item {
                    Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp)) {
                        members.forEach { member ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = member.name,
                                    modifier = Modifier
                                        .weight(1f)
                                        .clickable { onPerson.invoke(member.id) }
                                        .padding(all = 8.dp),
                                )
                                Text(
                                    text = "Remove",
                                    modifier = Modifier
                                        .clickable { save(memberIds = group.memberIds.toSet() - member.id) }
                                        .padding(all = 8.dp),
                                )
                            }
                        }
                        Text(
                            text = "Add people",
                            modifier = Modifier
                                .clickable { isAdding = true }
                                .padding(all = 8.dp),
                        )
                    }
                }
                // The add section stays open after each pick, so several people can be added one
                // after another until Done is tapped.
                if (isAdding) {
                    item {
                        Column(modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp)) {
                            Text(text = "ADD ${group.name}")
                            candidates.forEach { candidate ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { save(memberIds = group.memberIds.toSet() + candidate.id) },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        text = candidate.name,
                                        modifier = Modifier
                                            .weight(1f)
                                            .padding(all = 8.dp),
                                    )
                                    Text(
                                        text = "+",
                                        modifier = Modifier.padding(end = 14.dp),
                                    )
                                }
                            }
                            Text(
                                text = "Done",
                                modifier = Modifier
                                    .clickable { isAdding = false }
                                    .padding(all = 8.dp),
                            )
                        }
                    }
                }
                item {
                    Column(modifier = Modifier.padding(horizontal = 18.dp)) {
                        OutlinedTextField(
                            value = nameText,
                            onValueChange = { value -> nameText = value },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Text(
                            text = "Rename",
                            modifier = Modifier
                                .clickable {
                                    // Blank input is ignored. Other input is trimmed, so "  Team
                                    // " is saved as "Team". The field is not cleared after saving.
                                    if (nameText.isNotBlank()) {
                                        save(name = nameText.trim(), memberIds = group.memberIds.toSet())
                                    }
                                }
                                .padding(all = 8.dp),
                        )
                        // Once the first delete tap has been made, this branch stays in confirm
                        // mode for as long as the state is remembered.
                        if (confirmDelete) {
                            Text(
                                text = "Confirm delete",
                                modifier = Modifier
                                    .clickable {
                                        error = null
                                        scope.launch {
                                            try {
                                                // onBack runs only if deleteGroup returns without
                                                // throwing. On failure the screen stays put and
                                                // shows the message.
                                                store.deleteGroup(group.id)
                                                onBack.invoke()
                                            } catch (e: Exception) {
                                                error = e.message
                                            }
                                        }
                                    }
                                    .padding(all = 8.dp),
                            )
                        } else {
                            Text(
                                text = "Delete group",
                                modifier = Modifier
                                    .clickable { confirmDelete = true }
                                    .padding(all = 8.dp),
                            )
                        }
                        if (error != null) {
                            // error is a delegated var, so Kotlin cannot smart-cast it after the
                            // null check and the elvis is required.
                            Text(text = error ?: "")
                        }
                    }
                }
                item {
                    // This trailing spacer keeps the last controls away from the bottom edge when
                    // scrolled fully down.
                    Spacer(modifier = Modifier.height(40.dp))
                }
            }
        }
    }
}
