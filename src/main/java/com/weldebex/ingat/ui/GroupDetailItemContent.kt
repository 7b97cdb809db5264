/*
 * Builds two Compose list items for a group's detail screen: a member card whose rows open a
 * person or take them out of the group, and a card for renaming and saving the group. Both cards
 * send edits through save, passing the group's member ids as a set. The MutableState values they
 * get are owned by the caller, so clicks here reach the rest of the screen only through them.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.Phone
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.PersonDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Member list card of the group detail screen: one row per member, with a button to take them out of the group.
private class GroupDetailItemContent(
    private val members: List<PersonDTO>,
    private val onPerson: (String) -> Unit,
    private val group: GroupDTO,
    private val scope: CoroutineScope,
    private val store: Store,
    private val problemState: MutableState<String?>,
    private val addingState: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Implementing the composable function type lets an instance be passed directly as a lazy item
     * body; itemScope itself is never read.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The singular form is chosen only at exactly one, so an empty group reads "0 people" and
        // three members read "3 people".
        GlassCard(
            "${members.size} ${if (members.size == 1) "person" else "people"}",
            "Tap the cross to take someone out of the group. They stay in People.",
        ) {
            // The placeholder replaces only the rows; the add button and problem line below still
            // render for an empty group.
            if (members.isEmpty()) Text("Nobody in this group yet.".tr(), color = Pastel.mut)
            members.forEachIndexed { i, p ->
                Row(Modifier.fillMaxWidth().clickable { onPerson(p.id) }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Avatar(p.name, p.id, picture = p.avatar)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        // The owner's own row shows "Me" rather than their stored name.
                        Text(if (p.isOwner) "Me" else p.name, color = Pastel.ink)
                        Text(Phone.pretty(p.waNumber), color = Pastel.mut, fontSize = 13.sp)
                    }
                    // Label and tone both come from the same person, so the chip text and colour
                    // stay in step.
                    StatusChip(statusLabel(p), statusTone(p))
                    // Saves the group with this member's id left out of its member ids.
                    IconButton(onClick = {
                        save(group, scope, store, problemState, memberIds = group.memberIds.toSet() - p.id)
                    }) {
                        Icon(Icons.Default.Close, "Remove", tint = Pastel.mut)
                    }
                }
                // Dividers go only between rows: with three members, indexes 0 and 1 get one and
                // index 2, the lastIndex, does not.
                if (i < members.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
            }
            // This only raises the flag; whatever reads addingState decides what opens.
            TextButton(onClick = { addingState.value = true }) {
                Icon(Icons.Default.PersonAdd, null, tint = Pastel.ink)
                Text(" Add people to group", color = Pastel.ink)
            }
            // The same state is handed to every save call from this card, and whatever it holds
            // shows beneath the rows.
            Problem(problemState.value)
        }
    }
}

/**
 * Item content of GroupDetailScreen: rename controls for the group and the group action button.
 */
internal class GroupDetailRenameItemContent(
    private val group: GroupDTO,
    private val scope: CoroutineScope,
    private val store: Store,
    private val onBack: () -> Unit,
    private val renaming: MutableState<Boolean>,
    private val newName: MutableState<String>,
    private val problem: MutableState<String?>,
) {
    /**
     * As an operator extension on LazyItemScope, this is called with the item scope as receiver
     * instead of through a function type.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
                GlassCard {
                    if (renaming.value) {
                        GlassTextField(
                            newName.value,
                            { newName.value = it },
                            Modifier.fillMaxWidth(),
                            label = { Text("Group name") },
                            singleLine = true
                        )
                        Row {
                            // Blank or whitespace-only input is ignored and editing stays open;
                            // otherwise the name is trimmed, so "  Family " is saved as "Family",
                            // and editing closes right after the save call returns.
                            TextButton(onClick = {
                                if (newName.value.isNotBlank()) {
                                    save(group, scope, store, problem,
                                        newName.value.trim(), group.memberIds.toSet())
                                    renaming.value = false
                                }
                            }) { Text("Save name") }
                            // Cancel leaves the typed text in newName, but the next Rename reseeds
                            // it from group.name.
                            TextButton(onClick = { renaming.value = false }) { Text("Cancel") }
                        }
                    } else {
                        // Seeding the field with the current name means editing starts from it,
                        // not from stale earlier input.
                        TextButton(onClick = {
                            newName.value = group.name
                            renaming.value = true
                        }) { Text("Rename group") }
                    }
                    // This is the only control that gets onBack, and it passes group rather than
                    // newName, so an unsaved typed name is not part of it.
                    TextButton(onClick = {
                        scope.launch { saveGroupTask(store, group, onBack, problem) }
                    }) { Text("Save group") }
                }
    }
}
