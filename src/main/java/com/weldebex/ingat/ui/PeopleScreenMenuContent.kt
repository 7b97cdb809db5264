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
  val tmp1_onClick = remember(onPerson) {
    {
      // Cleared before the action runs, so the menu is already closed even if the action throws.
      menu.value = false
      // Null passes no id here, and onGroup below is called the same way.
      onPerson(null)
    }
  }
  DropdownMenuItem(text = { Text("Add person") }, onClick = tmp1_onClick)
  val tmp2_onClick = remember(onImport) {
    {
      menu.value = false
      onImport()
    }
  }
  DropdownMenuItem(text = { Text("Import contacts") }, onClick = tmp2_onClick)
  val tmp3_onClick = remember(onGroup) {
    {
      menu.value = false
      onGroup(null)
    }
  }
  DropdownMenuItem(text = { Text("New group") }, onClick = tmp3_onClick)
}
