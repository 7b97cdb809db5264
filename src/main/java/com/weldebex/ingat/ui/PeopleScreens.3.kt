/*
 * Builds one Compose row from a PersonDTO and hands its id back through the caller's callback, so
 * the caller decides what a tap means.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.Phone
import com.weldebex.ingat.net.PersonDTO

// One list row for a person: avatar, name and number, and a status chip; tapping reports the id.
@Composable
internal fun PersonRow(dto: PersonDTO, onClick: (String) -> Unit) {
    // The clickable modifier comes before padding, so the padded area also responds to taps.
    Row(
        Modifier.fillMaxWidth().clickable { onClick(dto.id) }.padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Avatar(dto.name, dto.id, avatar = dto.avatar)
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
