/*
 * Shows a lazy-list card that invites the user to add the people they remind, with a translated
 * title and explanation. The card keeps no state of its own. Each button only forwards to a
 * callback it was given: the import button calls onImport, and the add button calls onPerson with
 * null.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.logic.tr

/** Import / add buttons. */
private class PeopleButtonsItem(
    private val onImport: () -> Unit,
    private val onPerson: (String?) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope) = with(scope) {
        // Modifiers apply in order. The padding before glass(22) spaces the card from its
        // neighbours, and the padding after it insets the content inside the card.
        Column(
            Modifier
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .fillMaxWidth()
                .glass(22)
                .padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is decorative, so its content description is null.
            Icon(Icons.Default.Group, null, tint = Pastel.limeDeep)
            Text(
                tr("Who do you remind?"),
                Modifier.padding(top = 6.dp),
                color = Pastel.ink,
                fontWeight = FontWeight.SemiBold,
            )

            Text(
                tr("Add the people you remind on WhatsApp. Each gets a message asking them to agree, unless you turned that off in Settings."),
                Modifier.padding(top = 4.dp),
                color = Pastel.mut,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )

            // Only this button gets a top margin, so the outlined button sits directly below it.
            Button(
                onClick = onImport,
                Modifier.fillMaxWidth().padding(top = 10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Pastel.lime,
                    contentColor = Pastel.olive,
                ),
            ) { Text(tr("Import from contacts")) }

            OutlinedButton(
                onClick = { onPerson(null) },
                Modifier.fillMaxWidth(),
            ) { Text(tr("Add a person")) }
        }
    }
}
