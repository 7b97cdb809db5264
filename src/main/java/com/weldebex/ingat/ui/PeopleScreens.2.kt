/*
 * Renders one contact row for a people list and matches people against a search query. Thin
 * helpers read or write Compose MutableState holders for a query string, a selection set and two
 * flags, and composables that read those values recompose when they change. PersonLine maps a
 * person's status string to a colour and a label, and reports a tap with the person's id.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.Phone
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.net.PersonDTO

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
        Box(Modifier.border(1.5.dp, Color(0xD9FFFFFF), CircleShape)) { Avatar(name = dto.name, id = dto.id, size = 36, avatarUrl = dto.avatar) }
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
