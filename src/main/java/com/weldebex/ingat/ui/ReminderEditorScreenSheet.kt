/*
 * Shows the saved favourites in one glass-styled column, one row per favourite, and gives each row
 * two actions. Tapping a row looks up the favourite's template in the snapshot and builds a draft
 * from both. It drops recipient and group ids the snapshot no longer contains, writes the result
 * to the caller's draft state and clears choosingFavourite. The Use button only launches
 * useFavourite on the caller's scope and leaves the draft and the flag unchanged.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.ReminderDraft
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.FavouriteDTO
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Favourites sheet content.
 *   - Tapping a row loads the favourite into the editor.
 *   - The "Use" action hands the favourite to the store.
 */
@Composable
internal fun ColumnScope.FavouritesPicker(
    favourites: List<FavouriteDTO>,
    snapshot: Snapshot,
    zone: ZoneId,
    draft: MutableState<ReminderDraft>,
    choosingFavourite: MutableState<Boolean>,
    scope: CoroutineScope,
    store: Store,
) {
    Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
        Text(
            tr("FAVOURITES"),
            color = Pastel.mut, fontSize = 12.sp, letterSpacing = 1.2.sp,
            modifier = Modifier.padding(start = 4.dp, bottom = 6.dp),
        )
        Column(Modifier.fillMaxWidth().glass()) {
            // An empty list yields no rows, and the hint text below still renders.
            favourites.forEachIndexed { index, fav ->
                // Rebuilt only when the captured row or filter data changes.
                val fullEdit: () -> Unit = remember(fav, snapshot, zone) {
                    {
                        // If no template key matches, tpl is null and fromFavourite receives null.
                        val tpl = snapshot.templates.firstOrNull { it.key == fav.templateKey }
                        val base = ReminderDraft.fromFavourite(fav, tpl, zone = zone)
                        // Keeps only ids still in the snapshot. Recipients {a, b} with only a in
                        // snapshot.people become {a}, so the draft never points at removed people
                        // or groups.
                        draft.value = base.copy(
                            recipientIds = base.recipientIds.filter { it in snapshot.people }.toSet(),
                            groupIds = base.groupIds.filter { it in snapshot.groups }.toSet(),
                        )
                        // The flag is cleared only after the draft has been written, so whatever
                        // reads it already sees the loaded draft.
                        choosingFavourite.value = false
                    }
                }
                // Keyed on scope and store as well as fav, so the click lambda never launches on
                // an outdated scope or store.
                val useInstant: () -> Unit = remember(fav, scope, store) {
                    {
                        scope.launch { useFavourite(store, fav) }
                    }
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(onClick = fullEdit)
                        .padding(start = 14.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(fav.name, color = Pastel.ink, fontWeight = FontWeight.SemiBold)
                        // maxLines = 1 keeps long titles from changing the row height.
                        Text(fav.title, color = Pastel.mut, fontSize = 13.sp, maxLines = 1)
                    }
                    TextButton(onClick = useInstant) {
                        Icon(Icons.AutoMirrored.Filled.Send, null, Modifier.size(14.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(tr("Use"))
                    }
                }
                // Dividers go only between rows: three favourites give two dividers, and a single
                // favourite gives none.
                if (index < favourites.lastIndex) {
                    HorizontalDivider(color = Pastel.glassEdge)
                }
            }
        }
        Text(
            tr("People, times and message prefilled; check the date and save."),
            color = Pastel.mut, fontSize = 12.sp,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
