/*
 * Renders a centred card as one lazy-list row for when no groups exist, holding an icon, a
 * translated heading and hint, and a button. The button reports through onGroup with a null
 * argument; all styling comes from the Pastel colours and the glass modifier.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldebex.ingat.logic.tr

// Empty state when no groups exist at all.
@Composable
private fun LazyItemScope.NoGroupsItem(onGroup: (String?) -> Unit) {
    // Modifier order matters: the outer padding spaces the card from neighbouring rows, glass(22)
    // then draws the card, and the inner 18 dp padding keeps content off its edges.
    Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth()
        .glass(22).padding(18.dp), Arrangement.Top, Alignment.CenterHorizontally) {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it.
        Icon(Icons.Default.Group, null, tint = Pastel.limeDeep)
        Text(tr("No groups yet"), Modifier.padding(top = 6.dp),
            color = Pastel.ink, fontWeight = FontWeight.SemiBold)
        Text(tr("A group lets you remind several people at once, for example “Branch IT”."),
            Modifier.padding(top = 4.dp), color = Pastel.mut,
            fontSize = 13.sp, textAlign = TextAlign.Center)
        // onGroup receives null because there is no existing group to pass; the lime colours mark
        // this as the card's main action.
        Button(onClick = { onGroup(null) },
            Modifier.fillMaxWidth().padding(top = 10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Pastel.lime,
                contentColor = Pastel.olive)) { Text(tr("New group")) }
    }
}
