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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.logic.Phone
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.rememberCoroutineScope
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.logic.PersonDraft
import kotlinx.coroutines.launch
import com.weldebex.ingat.data.SaveException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.items
import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import android.provider.ContactsContract
import androidx.compose.runtime.collectAsState
import com.weldebex.ingat.net.GroupDTO
import androidx.compose.runtime.State
import com.weldebex.ingat.net.GroupBody
import com.weldebex.ingat.net.PersonBody
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.KeyboardArrowDown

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
    onEditPerson: (String?) -> Unit,
    onEditGroup: (String?) -> Unit,
    onImportContacts: () -> Unit,
    onYou: () -> Unit = {},
) {
    val onPerson = onEditPerson
    val onGroup = onEditGroup
    val onImport = onImportContacts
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
        peopleScreenMatches(needle, digits, p)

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
                            // Passes null where an existing person's id would
                            // otherwise go.
                            onPerson(null); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.People, null) })
                        DropdownMenuItem({ Text(tr("Import vCard")) }, {
                            onImport(); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.AccountBox, null) })
                        DropdownMenuItem({ Text(tr("Add group")) }, {
                            onGroup(null); menuOpen = false }, leadingIcon = { Icon(Icons.Filled.Add, null) })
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
                    item { matchHeader(needle, matches) }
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

@Composable private fun emptyPeople(onImport: () -> Unit, onPerson: (String?) -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text(tr("No people yet"), color = Pastel.ink, fontWeight = FontWeight.Bold); Spacer(Modifier.height(12.dp)); Button(onImport, shape = RoundedCornerShape(14.dp)) { Text(tr("Import vCard / CSV")) }; GlassButton("Add manually", { onPerson(null) }, outline = true) } }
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
        Avatar(person.name, "#${8 + index * 2}", 42, picture = person.avatar)
        // Deactivated people show the waiting text in place of their message preview, whatever
        // their status pill says.
        Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(person.name, color = Pastel.ink, fontWeight = FontWeight.Bold, maxLines = 1); Text(if (person.status == "PENDING") "Waiting for opt-in" else Phone.pretty(person.waNumber), color = Pastel.muted, fontSize = 13.sp) }
        Spacer(Modifier.width(8.dp)); PillLabel(statusLabel(person), statusTone(person)); Spacer(Modifier.width(2.dp)); Chevron()
    }
}
/**
 * Shown only on the Groups tab when the snapshot has no groups at all, whatever the query. Its
 * button passes null like the header menu.
 */
@Composable private fun noGroups(onGroup: (String?) -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text(tr("No groups yet."), color = Pastel.ink, fontWeight = FontWeight.Bold); Text(tr("Create a named shared-reminder group from your contacts."), color = Pastel.ink); Spacer(Modifier.height(10.dp)); Button({ onGroup(null) }, shape = RoundedCornerShape(14.dp)) { Text(tr("Create first group")) } } }
/**
 * Shown when groups exist but none survive the name and member filter; clearing the query restores
 * the full list.
 */
@Composable private fun noGroupMatches(query: String, onClear: () -> Unit) { Column(Modifier.fillMaxWidth().padding(20.dp)) { Text("${tr("No groups match")} \"$query\"", color = Pastel.ink, fontWeight = FontWeight.Bold); GlassButton("Clear search", onClear) } }

/** A trailing chevron that marks a row as tappable. */
@Composable private fun Chevron() { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Pastel.faint) }

/** A small muted trailing label. */
@Composable private fun tinyLabel(text: String) { Text(tr(text), color = Pastel.mut, fontSize = 11.sp, fontWeight = FontWeight.SemiBold) }

/** A pill-shaped button, filled lime or, with [outline], drawn as an outline only. */
@Composable
private fun GlassButton(label: String, onClick: () -> Unit, outline: Boolean = false) {
    if (outline) OutlinedButton(onClick, shape = RoundedCornerShape(14.dp)) { Text(tr(label), color = Pastel.ink) }
    else Button(onClick, shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime, contentColor = Pastel.olive)) { Text(tr(label)) }
}

/** A row's status pill. */
@Composable private fun PillLabel(text: String, tone: Tone) = StatusChip(text, tone)

/** The backing of a row that scrolls under the pinned header: [color] under the glass, rounded by [radius] dp. */
private class GlassSurface(private val base: Modifier, private val color: Color, private val radius: Float) {
    /** Both layers: the opaque [color] and the glass over it. */
    fun both(): Modifier = base.background(color, RoundedCornerShape(radius.dp)).glass(radius.toInt())
}

private fun Modifier.glassSurface(color: Color, radius: Float) = GlassSurface(this, color, radius)

/** A titled section of the list. */
@Composable private fun sectionElement(title: String, content: @Composable () -> Unit) { GlassCard(title) { content() } }

@Composable private fun aboutElement() { Text(tr("Tap a person to change their number, language or what they may do."), color = Pastel.mut, fontSize = 13.sp) }

/**
 * One group: its avatar, name and summary (a tap opens the group) with a toggle that folds its
 * members, then the members themselves while [expanded].
 */
@Composable
private fun LazyItemScope.groupRow(group: GroupDTO, members: List<PersonDTO>, expanded: Boolean, onGroup: (String?) -> Unit, onToggle: () -> Unit, onPerson: (String?) -> Unit) {
    Row(Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth().glass(20).clickable { onGroup(group.id) }.padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Avatar(group.name, group.id, 36, group = true)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(group.name, color = Pastel.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(groupSummary(members), color = Pastel.mut, fontSize = 12.sp)
        }
        IconButton(onToggle) { Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, tr(if (expanded) "Collapse" else "Expand"), tint = Pastel.mut) }
    }
    if (expanded) members.forEachIndexed { i, p -> PersonRowItem(p, onPerson, i, members)(this) }
}

@Composable private fun LazyItemScope.syncFooter(phase: SyncPhase) = SyncFailureItem(phase)

/*
 * Renders one contact row for a people list and matches people against a search query. Thin
 * helpers read or write Compose MutableState holders for a query string, a selection set and two
 * flags, and composables that read those values recompose when they change. PersonLine maps a
 * person's status string to a colour and a label, and reports a tap with the person's id.
 */
private fun peopleScreenFirstFlag(state: MutableState<Boolean>): Boolean = state.value

internal fun setPeopleScreenFirstFlag(state: MutableState<Boolean>, value: Boolean) {
   state.value = value
}

internal fun peopleScreenQuery(state: MutableState<String>): String = state.value

internal fun peopleScreenSelection(state: MutableState<Set<String>>): Set<String> = state.value

private fun peopleScreenSecondFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setPeopleScreenSecondFlag(state: MutableState<Boolean>, value: Boolean) {
   state.value = value
}

// True when the query is empty or found in the name or an alias, or when the
// digit query is found among the digits of the number.
private fun peopleScreenMatches(query: String, digits: String, dto: PersonDTO): Boolean {
   if (query.isEmpty()) return true
   if (dto.name.contains(query, ignoreCase = true)) return true
   if (dto.aliases.any { it.contains(query, ignoreCase = true) }) return true
   // Without the isNotEmpty guard, a query with no digits would match every person, because any
   // string contains the empty string.
   if (digits.isNotEmpty() && dto.waNumber.filter { it.isDigit() }.contains(digits)) return true
   return false
}

@Composable
internal fun PersonLine(
    dto: PersonDTO,
    onTap: (String) -> Unit,
    topRound: Boolean,
    bottomRound: Boolean
) {
    // With topRound true and bottomRound false, only the top two corners get a 20dp radius and the
    // bottom edge stays square.
    val shape = RoundedCornerShape(topStart = if (topRound) 20.dp else 0.dp, topEnd = if (topRound) 20.dp else 0.dp, bottomEnd = if (bottomRound) 20.dp else 0.dp, bottomStart = if (bottomRound) 20.dp else 0.dp)
    // Any status other than ACTIVE or STOPPED, including an unknown one, gets the yellow dot.
    val status = when (dto.status) {
        "ACTIVE" -> Pastel.limeDeep
        "STOPPED" -> Pastel.purpleDeep
        else -> Pastel.yellowDeep
    }
    // These English keys are translated by tr only when displayed, so the match on dto.status
    // stays language-independent.
    val statusLabel = when (dto.status) {
        "ACTIVE" -> "Active"
        "STOPPED" -> "Stopped"
        else -> "Waiting"
    }
    // The outer 16dp padding sits outside the clip and the click area. The clip comes before
    // clickable so the ripple keeps the rounded shape. The inner padding comes after clickable, so
    // the padded area is tappable too.
    Row(
        Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(Pastel.tintBase, shape)
            .background(GlassTint.BLUE.fill, shape)
            .border(0.75.dp, Color(0xBFFFFFFF), shape)
            .clickable { onTap(dto.id) }
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.border(1.5.dp, Color(0xD9FFFFFF), CircleShape)) { Avatar(name = dto.name, seed = dto.id, size = 36, picture = dto.avatar) }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(dto.name, color = Pastel.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // The number is shown formatted here, while matching compares only its digits.
            Text(Phone.pretty(dto.waNumber), color = Pastel.mut, fontSize = 12.sp, maxLines = 1)
        }
        StatusDot(color = status)
        Spacer(Modifier.width(4.dp))
        Text(tr(statusLabel), color = Pastel.mut, fontSize = 12.sp)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Pastel.faint)
    }
}

/*
 * Builds one Compose row from a PersonDTO and hands its id back through the caller's callback, so
 * the caller decides what a tap means.
 */
// One list row for a person: avatar, name and number, and a status chip; tapping reports the id.
@Composable
internal fun PersonRow(dto: PersonDTO, onClick: (String) -> Unit) {
    // The clickable modifier comes before padding, so the padded area also responds to taps.
    Row(
        Modifier.fillMaxWidth().clickable { onClick(dto.id) }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(dto.name, dto.id, picture = dto.avatar)
        Spacer(Modifier.width(12.dp))
        // With weight 1f the text column takes whatever width the avatar, spacer and chip leave,
        // which pushes the chip to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(dto.name, color = Pastel.ink)
            Text(Phone.pretty(dto.waNumber), color = Pastel.mut, fontSize = 13.sp)
        }
        // The chip's label and tone both come from the same dto.
        StatusChip(statusLabel(dto), statusTone(dto))
    }
}

/*
 * Edits one contact, new or existing, on a single scrolling sheet, with a save bar pinned below
 * it. On first composition the screen builds a PersonDraft, either from the person in the store
 * snapshot or from store defaults. Every field then edits that draft through copy. Save, remove
 * and resend all go through the local run helper, which shares the busy flag and error text across
 * the screen. Save is enabled only while the draft reports no problem, and onDone fires only after
 * the store call returns without throwing.
 */
/** The person editor: one sheet for a new contact and for an existing one. */
@Composable
fun PersonEditorScreen(store: Store, personId: String?, onBack: () -> Unit) {
    val onDone = onBack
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
                    language = it.language, leadTimes = it.leadTimesMinutes.toSet(),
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
                // Name, number, language, ask-first for a new person, and status with Accept / Decline
                // for a pending one; its note shows the confirmation of Ask again too.
                PersonEditorContent(existing, draft, scope, store, freeToMessage, saving, error)
                // A person still waiting for their YES can be asked again.
                if (existing != null && existing.status == "PENDING") {
                    // Only a PENDING person offers a resend. The confirmation is set only if
                    // resendInvite returns without throwing.
                    TextButton(
                        onClick = {
                            run {
                                inviteAgain(store, existing, freeToMessage)
                            }
                        },
                        enabled = !saving.value,
                    ) {
                        Text(tr("Ask again"))
                    }
                }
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
                    // Tapping the summary row toggles both the explanation and the fields beneath it.
                    PersonEditorAdvancedContent(moreOpen, summary, draft)(this)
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
                                deleteExistingPerson(store, existing, onDone)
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
            busy = saving.value,
            onClick = {
                run {
                    // The draft as it stands at tap time is saved. If savePerson throws, onDone is
                    // skipped and the message appears in Problem.
                    savePersonAndDone(store, onDone, draft)
                }
            },
        )
    }
}

/*
 * Provides a time-of-day text field and the helpers that run an editor's save action in a
 * coroutine. MinuteField keeps its own text state, so partial input survives recomposition, and
 * reports minutes only when the text parses as a valid time. runSaving shares the busy and problem
 * states with the editor, which reads them to show progress and errors.
 */
/** A text field that edits a time of day, given as minutes after midnight. */
@Composable
fun MinuteField(label: String, value: Int, onChange: (Int) -> Unit) {
    // Keyed on value, so when the minutes change from outside, the text restarts from
    // PersonDraft.clock of the new value; until then, typed text stays even when invalid.
    val state = remember(value) { mutableStateOf(PersonDraft.clock(value)) }
    val text = minuteFieldText(state)
    val modifier = Modifier.fillMaxWidth()
    val onValue: (String) -> Unit = { v ->
        state.value = v
        // Accepts "H:MM", "HH:MM", "H.MM" or "HH.MM"; only valid times are reported.
        Regex("(\\d{1,2})[.:](\\d{2})").matchEntire(v.trim())?.let {
            val h = it.groupValues[1].toInt()
            val m = it.groupValues[2].toInt()
            // For example, "7.30" gives h 7 and m 30, so 450 is reported; "24:00" matches the
            // pattern but fails the range check and is dropped.
            if (h in 0..23 && m in 0..59) onChange(h * 60 + m)
        }
    }
    GlassTextField(
        text,
        onValue,
        modifier,
        label = { Text(tr(label)) },
        { Text("HH:MM") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}

private fun minuteFieldText(state: MutableState<String>): String = state.value

/**
 * Runs a save action in the background: marks the editor busy, clears the old problem and
 * shows the message of a [SaveException] as the new problem.
 */
private fun runSaving(
    scope: CoroutineScope, busy: MutableState<Boolean>, problem: MutableState<String?>,
    block: suspend () -> Unit,
) {
    scope.launch {
        busy.value = true
        // Cleared before the block runs, so an earlier error does not linger over a new attempt.
        problem.value = null
        try {
            block()
        } catch (e: SaveException) {
            problem.value = e.message
        }
        busy.value = false
    }
}

/** Save action for the person editor; errors surface inside the editor. */
private fun savePersonEditor(
    store: Store, dto: PersonDTO, onClose: () -> Unit,
    scope: CoroutineScope, busy: MutableState<Boolean>, problem: MutableState<String?>,
) = runSaving(scope, busy, problem) { savePersonStep(store, dto, onClose) }

internal fun runPersonEditorAction(scope: CoroutineScope, busy: MutableState<Boolean>, problem: MutableState<String?>, block: suspend () -> Unit) =
    runSaving(scope, busy, problem, block)

/** Saves the person as [dto] holds them, then closes the editor; a failure skips [onClose]. */
private suspend fun savePersonStep(store: Store, dto: PersonDTO, onClose: () -> Unit) {
    store.savePerson(dto.id, PersonBody(
        name = dto.name, aliases = dto.aliases, waNumber = dto.waNumber, email = dto.email, avatar = dto.avatar,
        language = dto.language, leadTimesMinutes = dto.leadTimesMinutes, quietStartMinute = dto.quietStartMinute,
        quietEndMinute = dto.quietEndMinute, canCreate = dto.canCreate, escalateToOwner = dto.escalateToOwner,
    ))
    onClose()
}

/*
 * Builds the screen for creating or editing a group of people from a snapshot of the store. The
 * name, chosen member ids, search text, pick and saving flag live in remembered state holders, and
 * the holders themselves, not their values, go to the header, row, footer and save helpers so all
 * of them share one edit state.
 */
@Composable
fun GroupEditorScreen(store: Store, groupId: String?, onBack: () -> Unit) {
    val onDone = onBack
    val snap = store.state.value
    // An unknown or null groupID leaves existing null, so the screen acts as a new-group editor.
    val existing = groupId?.let { snap.groups[it] }
    // remember has no key, so these start from existing only on first composition and later store
    // changes do not overwrite edits.
    val nameState = remember { mutableStateOf(existing?.name ?: "") }
    val membersState = remember { mutableStateOf(existing?.memberIds?.toSet() ?: emptySet<String>()) }
    val searchState = remember { mutableStateOf("") }
    val pickState = remember { mutableStateOf<String?>(null) }
    val savingState = remember { mutableStateOf(false) }
    var name by nameState
    var members by membersState
    var search by searchState
    var pick by pickState
    var saving by savingState
    val scope = rememberCoroutineScope()
    // Active, non-owner people matching the search text by name or alias, sorted by name
    val candidates = snap.people.values
        .filter { !it.isOwner && it.status != "STOPPED" }
        .filter {
            // A blank search keeps every active person, and matching ignores case, so "ann"
            // matches "Anna".
            search.isBlank() ||
                it.name.contains(search, true) ||
                it.aliases.any { a -> a.contains(search, true) }
        }
        .sortedBy { it.name.lowercase() }
    Column(Modifier.fillMaxSize()) {
        EditorBar(title = existing?.name ?: "New group", onBack = onDone)
        LazyColumn(Modifier.weight(1f)) {
            item { groupEditorHeader(nameState, pickState) }
            item { groupEditorMembersHeader(membersState, searchState) }
            // Keying rows by person id keeps each row tied to its person as the search filter adds
            // or drops rows.
            items(candidates, key = { it.id }) { person ->
                groupEditorPersonRow(person, membersState)
            }
            item { groupEditorFooter(existing, scope, store, onDone, pickState) }
        }
        SaveBar(
            label = if (existing == null) "Add group" else "Save changes",
            enabled = name.isNotBlank(),
            busy = saving,
            onClick = {
                scope.launch {
                    // The save runs in the composition's scope, so leaving the screen cancels it.
                    saveGroupEditor(store, existing, onDone, savingState, nameState, membersState, pickState)
                }
            }
        )
    }
}

@Composable
private fun LazyItemScope.groupEditorHeader(name: MutableState<String>, problem: MutableState<String?>) = with(GroupEditorNameItem(name, problem)) { invoke() }

@Composable
private fun LazyItemScope.groupEditorMembersHeader(members: MutableState<Set<String>>, search: MutableState<String>) = GroupEditorMembersItem(members, search)(this)

@Composable
private fun LazyItemScope.groupEditorPersonRow(person: PersonDTO, members: MutableState<Set<String>>) = GroupEditorItem(listOf(person), 0, members)

@Composable
private fun LazyItemScope.groupEditorFooter(existing: GroupDTO?, scope: CoroutineScope, store: Store, onDone: () -> Unit, problem: MutableState<String?>) =
    GroupEditorDeleteItem(existing, scope, store, onDone, problem)(this)

/*
 * Shows a contacts import screen. It checks the contacts permission and, once granted, loads
 * contact rows off the main thread, excluding numbers that already belong to people in the store.
 * Each number the user ticks goes into a set that the search filter, the select-all toggle, the
 * list and the save action all share. Saving runs addSelectedContacts in a coroutine and reports
 * progress as it goes. The resulting counts replace the list with a summary card, so the flow
 * always runs permission, load, select, add, summary.
 */
// Asks for contacts permission, loads contacts not yet in the app, and lets the user pick people to add.
@Composable
fun ContactsImportScreen(store: Store, onBack: () -> Unit) {
    val onDone = onBack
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

/*
 * Lets the user pick device phone contacts and save them as people, reporting progress through
 * Compose state. readContacts builds the candidate rows, and addSelected saves those whose number
 * is in the selected set inside a coroutine. Progress is -1 when idle and counts up from 0 while
 * saving. The small private helpers only read or write a MutableState value.
 */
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
private fun writeDone(state: MutableState<Pair<Int, List<String>>?>, value: Pair<Int, List<String>>) { state.value = value }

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
                    waNumber = row.number,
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

/**
 * Saves every selected row as a new person, as [addSelected] does, calling [onProgress] with the
 * count so far after each one. Returns the number added and a "name (error)" line for each failure.
 */
internal suspend fun addSelectedContacts(
    store: Store, rows: List<ContactRow>, selected: Set<String>, onProgress: (Int, ContactRow?) -> Unit,
): Pair<Int, List<String>> {
    val failures = ArrayList<String>()
    var added = 0
    rows.filter { it.number in selected }.forEachIndexed { i, row ->
        try {
            val body = PersonDraft(
                name = row.name, waNumber = row.number, askFirst = store.askNewPeopleFirst,
                language = store.state.value.account?.language ?: "ID",
            ).body()
            store.savePerson(null, body)
            added++
        } catch (e: SaveException) {
            failures.add("${row.name} (${e.message})")
        }
        onProgress(i + 1, row)
    }
    return added to failures
}

internal fun loadContactRows(context: Context, existing: Set<String>) = readContacts(context, existing)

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

/*
 * Renders one group's detail screen from the store's state flow. Each recomposition looks the
 * group up by id and rebuilds the sorted member and candidate lists from the collected snapshot,
 * so the screen holds no copy of them. Remove, add and rename all go through the local save
 * helper, which copies the group with a new name or member set and passes it to store.saveGroup in
 * a coroutine. Delete takes two taps: the first sets confirmDelete, and the second calls
 * store.deleteGroup and then onBack. A failure from either store call is written into error and
 * shown under the actions.
 */
// Group detail screen: its member list, the people that can still be added, and the
// rename / delete actions.
@Composable
fun GroupDetailScreen(
    store: Store,
    groupId: String,
    onBack: () -> Unit,
    onEditPerson: (String) -> Unit,
) {
    val onPerson = onEditPerson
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
                store.saveGroup(group.id, GroupBody(name = name, memberIds = memberIds.toList()))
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

/*
 * Holds helpers for the people and group screens. One launches a group save on a coroutine, and
 * the rest write one value into a remembered Compose state holder or read the current snapshot.
 * The save uses the name and members passed at call time, and any failure arrives later through
 * the error state. Each setter replaces the whole held value, so composables that read that state
 * recompose.
 */
// Saves the group's name and members; a failed save is reported through the error state.
private fun groupDetailScreenSave(group: GroupDTO?, scope: CoroutineScope, store: Store, error: MutableState<String?>, name: String, memberIds: Set<String>) {
    // A null group means there is nothing to save, so no coroutine starts and the error state is
    // left as it was.
    if (group == null) return
    // launch returns at once, so the caller cannot tell when the save ends; only a failure becomes
    // visible, through the error state.
    scope.launch {
        try {
            // The member set becomes a list with no duplicates, in the set's own iteration order.
            store.saveGroup(group.id, GroupBody(name = name, memberIds = memberIds.toList()))
        } catch (e: SaveException) {
            // Only SaveException is caught here, and a null message sets the error to null.
            error.value = e.message
        }
    }
}

internal fun save(group: GroupDTO, scope: CoroutineScope, store: Store, problem: MutableState<String?>, name: String = group.name, memberIds: Set<String>) =
    groupDetailScreenSave(group, scope, store, problem, name, memberIds)

/** Saves [group] as it stands and goes back; on a [SaveException] the screen stays and shows it. */
internal suspend fun saveGroupTask(store: Store, group: GroupDTO, onBack: () -> Unit, problem: MutableState<String?>) {
    try {
        store.saveGroup(group.id, GroupBody(name = group.name, memberIds = group.memberIds)); onBack()
    } catch (e: SaveException) {
        problem.value = e.message
    }
}

// Setters and getters for the screens' remembered state.

private fun setPeopleSearch(value: String, search: MutableState<String>) { search.value = value }
private fun setPeopleSelection(value: Set<String>, selected: MutableState<Set<String>>) { selected.value = value }
private fun setPersonDraft(value: PersonDraft, draft: MutableState<PersonDraft?>) { draft.value = value }
private fun setPersonTone(value: String, tone: MutableState<String>) { tone.value = value }
private fun setPersonMethod(value: String, method: MutableState<String>) { method.value = value }
private fun setMinuteText(value: String, text: MutableState<String>) { text.value = value }
private fun setGroupName(value: String, name: MutableState<String>) { name.value = value }
private fun setGroupMembers(value: Set<String>, members: MutableState<Set<String>>) { members.value = value }
private fun setGroupCustomInstruction(value: String, customInstruction: MutableState<String>) { customInstruction.value = value }
private fun setGroupInstructionDraft(value: String, instructionDraft: MutableState<String>) { instructionDraft.value = value }
private fun setContactRows(it: List<ContactRow>, rows: MutableState<List<ContactRow>>) { rows.value = it }
private fun setContactSelection(it: Set<String>, selected: MutableState<Set<String>>) { selected.value = it }
private fun setContactMessage(it: String, message: MutableState<String?>) { message.value = it }
private fun setContactResult(it: Pair<Int, List<String>>, result: MutableState<Pair<Int, List<String>>?>) { result.value = it }
/**
 * Reading snapshot.value inside composition subscribes the caller to later snapshot changes.
 */
private fun groupDetailSnapshot(snapshot: State<Snapshot>): Snapshot = snapshot.value
private fun setGroupDetailName(value: String, name: MutableState<String>) { name.value = value }
private fun setGroupDetailError(value: String?, error: MutableState<String?>) { error.value = value }
