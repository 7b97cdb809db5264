/*
 * Renders the People tab: a pinned header with an add menu, a search field and People/Groups tabs
 * sits above a lazy list that shows either the owner row plus filtered contacts, or filtered,
 * collapsible groups. Each recomposition sorts and filters the snapshot's people and groups maps
 * by the local search text. Every user action goes out through the callbacks, and nothing here
 * changes the snapshot. The top-level helpers map a person's status string to a label and a tone
 * for the rows, and build a group's summary line.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO

/**
 * The owner check wins over any status, so the owner always reads "You". Any status other than
 * ACTIVE or STOPPED, including null or an unknown string, falls through to the waiting label.
 */
fun statusLabel(p: PersonDTO): String = when {
    p.isOwner -> "You"
    p.status == "ACTIVE" -> "Active"
    p.status == "STOPPED" -> "Stopped"
    else -> "Waiting for opt-in"
}

/**
 * Uses the same precedence as statusLabel, so a row's pill text and colour always come from the
 * same branch.
 */
fun statusTone(p: PersonDTO): Tone = when {
    p.isOwner -> Tone.BLUE
    p.status == "ACTIVE" -> Tone.LIME
    p.status == "STOPPED" -> Tone.PURPLE
    else -> Tone.YELLOW
}

/**
 * Builds an untranslated count joined with translated words, then appends only the non-zero
 * tallies. For example, three members with one "PENDING" and none "STOPPED" give "3 people · 1
 * waiting". An empty list gives "0 people", because only a size of exactly 1 takes the singular.
 */
fun groupSummary(members: List<PersonDTO>): String {
    var value = "${members.size} ${tr(if (members.size == 1) "person" else "people")}"
    // Counts only the exact "PENDING" status, unlike statusLabel, which also calls any
    // unrecognised status waiting.
    val waiting = members.count { it.status == "PENDING" }
    val stopped = members.count { it.status == "STOPPED" }
    if (waiting > 0) value += " · $waiting ${tr("waiting")}"
    if (stopped > 0) value += " · $stopped ${tr("stopped")}"
    return value
}

@Composable
fun PeopleScreen(
    snapshot: Snapshot,
    phase: SyncPhase,
    onSync: () -> Unit,
    onPerson: (String) -> Unit,
    onGroup: (String) -> Unit,
    onImport: () -> Unit,
    onYou: () -> Unit = {},
) {
    // These four values are held with remember, so they reset whenever this screen leaves
    // composition. The query is shared by both tabs, so switching tabs keeps the current search.
    var menuOpen by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var collapsedGroups by remember { mutableStateOf(setOf<String>()) }
    var showGroups by remember { mutableStateOf(false) }
    // The trimmed query, and its digits alone, are recomputed every recomposition. For example,
    // "(555) 12" gives the digit needle "55512", which matches the phone "+1 555-1234" through its
    // digits "15551234".
    val needle = query.trim()
    val digits = needle.filter(Char::isDigit)
    // The owner is pulled out of the list and gets its own row. If several people are flagged as
    // owner, only the first found is used, and all of them are left out of the list.
    val owner = snapshot.people.values.firstOrNull { it.isOwner }
    val people = snapshot.people.values.filterNot { it.isOwner }.sortedBy { it.name.lowercase() }
    val groups = snapshot.groups.values.sortedBy { it.name.lowercase() }

    // True when the person's name or number matches the search.
    fun matches(p: PersonDTO): Boolean =
        needle.isEmpty() || p.name.contains(needle, ignoreCase = true) ||
            (digits.isNotEmpty() && p.phone.filter(Char::isDigit).contains(digits))

    // The header content is pinned. The body receives the header's height as pad and uses it as
    // the list's top padding, so the first item starts below the header.
    PinnedGlassHeader({
            Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text(tr("People"), color = Pastel.ink, fontSize = 28.sp,
                    fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                Box(contentAlignment = Alignment.TopStart) {
                    IconButton({ menuOpen = true }, modifier = Modifier.background(Pastel.lime.copy(.85f), shape = CircleShape)) {
                        Icon(Icons.Filled.Add, "Add", tint = Pastel.ink)
                    }
                    // Each item calls its callback and then closes the menu. "Import vCard" and
                    // "Pick from contacts" both go to onImport.
                    DropdownMenu(menuOpen, { menuOpen = false }) {
                        DropdownMenuItem({ Text(tr("Add person manually")) }, {
                            // Passes the literal "new" where an existing person's id would
                            // otherwise go.
                            onPerson("new"); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.People, null) })
                        DropdownMenuItem({ Text(tr("Import vCard")) }, {
                            onImport(); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.AccountBox, null) })
                        DropdownMenuItem({ Text(tr("Add group")) }, {
                            onGroup("new"); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.Add, null) })
                        DropdownMenuItem({ Text(tr("Pick from contacts")) }, {
                            onImport(); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.People, null) })
                    }
                }
            }
            // Only the placeholder changes with the tab; the query text and its filtering carry
            // over.
            GlassSearch(query, { query = it }, if (showGroups) "Search groups" else "Search name or number", Modifier.padding(horizontal = 14.dp))
            // The tab keys are "people" and "groups", and any selection other than "groups" shows
            // the people list.
            GlassTabs(listOf("people" to "People", "groups" to "Groups"), if (showGroups) "groups" else "people", { showGroups = it == "groups" }, Modifier.padding(horizontal = 14.dp))
        }) { pad ->
        LazyColumn(contentPadding = PaddingValues(top = pad)) {
            if (!showGroups) {
                // The owner row is hidden while searching, so results show only matching contacts.
                if (needle.isEmpty()) item { youRow(owner, onPerson, onYou) }
                val matches = people.filter { matches(it) }
                // The empty-state panel appears only with no contacts and no search. With a search
                // and no contacts, the header and the no-match panel show instead.
                if (people.isEmpty() && needle.isEmpty()) item { emptyPeople(onImport, onPerson) } else {
                    item { matchHeader(needle, people) }
                    if (matches.isEmpty()) item { noMatches(query) { query = "" } }
                    // The keys carry a "person-" or "group-" prefix, so ids from the two maps
                    // never clash and rows keep their state when the filtered order changes.
                    matches.forEachIndexed { i, p -> item(key = "person-${p.id}") { personRow(p, onPerson, i, matches) } }
                    if (needle.isEmpty()) item { sectionElement("About the app") { aboutElement() } }
                }
            } else if (groups.isEmpty()) item { noGroups(onGroup) } else {
                // A group stays visible if its name matches or any resolved member matches. The
                // owner is not filtered out here, so a search that matches only the owner still
                // keeps that owner's groups.
                val visible = groups.filter { group -> needle.isEmpty() || group.name.contains(needle, true) || group.memberIds.mapNotNull { snapshot.people[it] }.any { matches(it) } }
                if (visible.isEmpty()) item { noGroupMatches(query) { query = "" } }
                for (group in visible) {
                    // Member ids with no entry in snapshot.people are dropped, and the owner is
                    // removed from the displayed members.
                    val members = group.memberIds.mapNotNull { snapshot.people[it] }.filter { !it.isOwner }.sortedBy { it.name.lowercase() }
                    // collapsedGroups records collapsed ids, so every group starts expanded. A
                    // group's toggle adds its id when it is expanded and removes it when it is
                    // collapsed.
                    val expanded = group.id !in collapsedGroups
                    item(key = "group-${group.id}") { groupRow(group, members, expanded, onGroup, { collapsedGroups = if (expanded) collapsedGroups + group.id else collapsedGroups - group.id }, onPerson) }
                }
            }
            // The sync footer and the bottom spacer close the list in both tabs and in every empty
            // state.
            item { syncFooter(phase) }
            item { Spacer(Modifier.height(22.dp)) }
        }
    }
}

@Composable
private fun youRow(person: PersonDTO?, onPerson: (String) -> Unit, onYou: () -> Unit) {
    // The tap target is chosen when the row is composed. With no owner it calls onYou, and the
    // "new" fallback is never used. Otherwise it opens the owner's id.
    Row(Modifier.fillMaxWidth().zIndex(1f).glassSurface(Pastel.bg, 0f).both().clickable(onClick = (person?.id ?: "new").let { if (person == null) onYou else ({ onPerson(it) }) }).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(42.dp).clip(CircleShape).background(Color(0xFF4DA9DC)), contentAlignment = Alignment.Center) { Text("Y", color = Color.White, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center) }
        Spacer(Modifier.width(12.dp))
        // When an owner exists, statusLabel always returns "You", so this line reads "You". Only a
        // missing owner shows the waiting text.
        Column(Modifier.weight(1f)) { Text("You", color = Pastel.ink, fontWeight = FontWeight.Bold); Text(tr(person?.let(::statusLabel) ?: "Waiting for opt-in"), color = Pastel.muted, fontSize = 13.sp) }
        // The trailing "Profile" label appears only when there is no owner record; otherwise a
        // chevron shows.
        if (person == null) tinyLabel("Profile") else Chevron()
    }
}

@Composable private fun emptyPeople(onImport: () -> Unit, onPerson: (String) -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text(tr("No people yet"), color = Pastel.ink, fontWeight = FontWeight.Bold); Spacer(Modifier.height(12.dp)); Button(onImport, shape = RoundedCornerShape(14.dp)) { Text(tr("Import vCard / CSV")) }; GlassButton("Add manually", { onPerson("new") }, outline = true) } }
/**
 * The vertical padding shrinks to 2dp unless there is both a query and at least one person, which
 * keeps the header thin when it shows only the total.
 */
@Composable private fun matchHeader(query: String, people: List<PersonDTO>) { Row(Modifier.fillMaxWidth().zIndex(1f).glassSurface(Pastel.bg, 0f).both().padding(horizontal = 16.dp, vertical = if (query.isNotEmpty() && people.isNotEmpty()) 10.dp else 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
    // The match label appears only while a search is active. Its weighted spacer pushes the people
    // count to the right edge.
    if (query.isNotEmpty()) Text("${people.size} ${tr(if (people.size == 1) "match" else "matches")}", color = Pastel.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold); Spacer(Modifier.weight(1f))
    Icon(Icons.Filled.People, null, tint = Pastel.muted, modifier = Modifier.size(17.dp)); Text("${people.size} ${tr("people")}", color = Pastel.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
} }
/**
 * Shows the raw, untrimmed query in quotes. The clear action empties the query, which also brings
 * back the owner row and the about section.
 */
@Composable private fun noMatches(query: String, onClear: () -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text("${tr("No matches for")} \"$query\"", color = Pastel.ink, fontWeight = FontWeight.Bold); Spacer(Modifier.height(12.dp)); GlassButton("Clear search", onClear) } }
@Composable
private fun personRow(person: PersonDTO, onPerson: (String) -> Unit, index: Int, visible: List<PersonDTO>) {
    // Only the last row in the passed list skips the bottom border.
    val last = index == visible.lastIndex
    Row(Modifier.fillMaxWidth().zIndex(1f).glassSurface(Pastel.bg, 0f).both().background(Pastel.card).clickable { onPerson(person.id) }.padding(horizontal = 14.dp, vertical = 10.dp).then(if (!last) Modifier.border(0.5.dp, Pastel.ink.copy(.1f), RoundedCornerShape(bottomStart = 16.dp, bottomEnd = 16.dp)) else Modifier),
        verticalAlignment = Alignment.CenterVertically) {
        // The second argument is built from the row's position in the filtered list: index 0 gives
        // "#8" and index 3 gives "#14". It therefore changes as searching reorders the rows.
        Avatar(person.name, "#${8 + index * 2}", 42.dp, person.avatarData)
        // Deactivated people show the waiting text in place of their message preview, whatever
        // their status pill says.
        Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(person.name, color = Pastel.ink, fontWeight = FontWeight.Bold, maxLines = 1); Text(if (person.deactivated) "Waiting for opt-in" else person.messagePreview, color = Pastel.muted, fontSize = 13.sp) }
        Spacer(Modifier.width(8.dp)); PillLabel(statusLabel(person), statusTone(person)); Spacer(Modifier.width(2.dp)); Chevron()
    }
}
/**
 * Shown only on the Groups tab when the snapshot has no groups at all, whatever the query. Its
 * button passes "new" like the header menu.
 */
@Composable private fun noGroups(onGroup: (String) -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text(tr("No groups yet."), color = Pastel.ink, fontWeight = FontWeight.Bold); Text(tr("Create a named shared-reminder group from your contacts."), color = Pastel.ink); Spacer(Modifier.height(10.dp)); Button({ onGroup("new") }, shape = RoundedCornerShape(14.dp)) { Text(tr("Create first group")) } } }
/**
 * Shown when groups exist but none survive the name and member filter; clearing the query restores
 * the full list.
 */
@Composable private fun noGroupMatches(query: String, onClear: () -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text("${tr("No groups match")} \"$query\"", color = Pastel.ink, fontWeight = FontWeight.Bold); GlassButton("Clear search", onClear) } }
