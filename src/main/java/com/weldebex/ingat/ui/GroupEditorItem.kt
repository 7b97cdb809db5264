/*
 * Renders one row of a lazy list used to pick the members of a group. The row shows the person's
 * name and, when their id is in the shared members set, a check mark. Tapping anywhere on the row
 * adds or removes that id. The set lives in a caller-owned MutableState, so the new value
 * recomposes this row and every other reader.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.weldebex.ingat.net.PersonDTO

@Composable
fun LazyItemScope.GroupEditorItem(
  items: List<PersonDTO>,
  i: Int,
  members: MutableState<Set<String>>,
) {
  // i must be a valid index into items, otherwise this throws.
  val dto = items[i]

  // Toggles the person's membership in the group being edited.
  val onToggle = remember(dto) {
    {
      val current = members.value
      // Assigns a new set rather than changing the old one, so the state sees a change. For
      // example, {"a"} becomes {"a", "b"} when tapping "b", and a second tap returns {"a"}.
      members.value = if (current.contains(dto.id)) current - dto.id else current + dto.id
    }
  }

  val modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = onToggle)
      .padding(horizontal = 32.dp, vertical = 10.dp)
  Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
        text = dto.name,
        modifier = Modifier.weight(1f),
        color = Pastel.ink,
    )
    if (members.value.contains(dto.id)) {
      Icon(imageVector = Icons.Default.Check, contentDescription = null, tint = Pastel.limeDeep)
    }
  }
}
