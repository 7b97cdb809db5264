/*
 * Fills the people screen's dropdown with three actions: add person, import contacts and new
 * group. Each click lambda is remembered against its own callback, so it is rebuilt only when that
 * callback changes. The add and group actions pass null instead of an id.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ColumnScope.PeopleScreenMenuContent(
  onPerson: (String?) -> Unit,
  onImport: () -> Unit,
  onGroup: (String?) -> Unit,
  menu: MutableState<Boolean>,
) {
  // Each item closes the menu before running its action.
  val addPerson = remember(onPerson) {
    {
      // This writes to the caller's state, so the caller decides when the menu is hidden.
      menu.value = false
      onPerson(null)
    }
  }
  DropdownMenuItem(text = { Text("Add person") }, onClick = addPerson)
  val importContacts = remember(onImport) {
    {
      menu.value = false
      onImport()
    }
  }
  DropdownMenuItem(text = { Text("Import contacts") }, onClick = importContacts)
  val newGroup = remember(onGroup) {
    {
      menu.value = false
      onGroup(null)
    }
  }
  DropdownMenuItem(text = { Text("New group") }, onClick = newGroup)
}
