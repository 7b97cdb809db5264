/*
 * Draws a card, inside a lazy list, where each person in others is a tappable row for joining the
 * group. A tap builds the new member set and passes it, along with scope, store and problem, to
 * save. The card holds no state of its own, and its Done button only writes the shared adding
 * flag.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.GroupDTO
import com.weldebex.ingat.net.PersonDTO

import kotlinx.coroutines.CoroutineScope

/** The "add to this group" picker; tapping a name adds that person to the group. */
@Composable
internal fun LazyItemScope.GroupDetailAddSection(
    group: GroupDTO,
    others: List<PersonDTO>,
    scope: CoroutineScope,
    store: Store,
    problem: MutableState<String?>,
    adding: MutableState<Boolean>,
) {
    GlassCard(
        "Add to ${group.name}",
        "Tap a name to add them. People who said STOP are not offered.",
    ) {
        // An empty list shows this note instead of rows, and Done still appears below it.
        if (others.isEmpty()) {
            Text(tr("Everyone is in this group already."), color = Pastel.mut)
        }
        others.forEachIndexed { i, person ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The current ids become a set plus the tapped id, so a person already
                        // listed is not duplicated.
                        save(
                            group, scope, store, problem,
                            memberIds = group.memberIds.toSet() + person.id,
                        )
                    }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(person.name, Modifier.weight(1f), color = Pastel.ink)
                Icon(Icons.Default.Add, null, tint = Pastel.limeDeep)
            }
            // Dividers go only between rows: with three people, indices 0 and 1 get one and index
            // 2 gets none.
            if (i != others.lastIndex) HorizontalDivider(color = Pastel.glassEdge)
        }
        // Done only clears adding; each tap above saves on its own.
        TextButton(onClick = { adding.value = false }) { Text(tr("Done")) }
    }
}
