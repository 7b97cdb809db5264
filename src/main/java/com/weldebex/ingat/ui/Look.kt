package com.weldebex.ingat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.data.SyncPhase
import com.weldebex.ingat.logic.Tr
import java.util.Locale

/** The app's look: the pastel colour set, the glass surface and small shared pieces. */

/** Pastel colours on a pale sage backdrop; text colours are dark ink, each tint has a deep shade. */
object Pastel {
    val ink = Color(0xFF232823)
    val mut = Color(0xA3232823)
    val faint = Color(0x66232823)
    val olive = Color(0xFF3B4A12)
    val lime = Color(0xFFD6EE8A)
    val limeDeep = Color(0xFF63800F)
    val purple = Color(0xFFE2D7F4)
    val purpleDeep = Color(0xFF6A4BA8)
    val blue = Color(0xFFD3E5F8)
    val blueDeep = Color(0xFF2F6AA8)
    val yellow = Color(0xFFF7EAA6)
    val yellowDeep = Color(0xFFA8890F)
    val violet = Color(0xFFB23A72)
    val glassEdge = Color(0x29232823)
    val tintBlue = Color(0x80E3F0FD)
    val tintYellow = Color(0x80FCF4CF)
    val tintBase = Color(0x8CFFFFFF)
    val muted = mut
    val textDim = mut
    val bg = Color(0xFFE8EDD9)
    val card = Color(0x59FFFFFF)
}

/** The four status hues (see [StatusChip]). */
enum class Tone { LIME, PURPLE, BLUE, YELLOW }

/** A frosted glass surface: rounded by [radius] dp, a white base under the [tint] fill and a thin edge. */
fun Modifier.glass(radius: Int = 18, tint: GlassTint = GlassTint.BLUE): Modifier {
    val shape = RoundedCornerShape(radius.dp)
    return clip(shape)
        .background(Pastel.tintBase, shape)
        .background(tint.fill, shape)
        .border(0.75.dp, tint.edge, shape)
}

/** The app background: a soft diagonal wash from lime through sage to lilac behind [content]. */
@Composable
fun PastelBackdrop(content: @Composable () -> Unit) {
    Box(
        Modifier.fillMaxSize()
            .background(Pastel.bg)
            .background(
                Brush.linearGradient(
                    listOf(Color(0x66D6EE8A), Color.Transparent, Color(0x4DE2D7F4)),
                    start = Offset.Zero, end = Offset.Infinite,
                ),
            ),
    ) { content() }
}

/** A small round dot in [color]. */
@Composable
fun StatusDot(color: Color) {
    Box(Modifier.size(8.dp).background(color, CircleShape))
}

/** A menu entry's text, with a check mark after it when [checked]. */
@Composable
fun MenuItemText(label: String, checked: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(Tr.t(label), color = Pastel.ink)
        if (checked) {
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Filled.Check, null, Modifier.size(18.dp), tint = Pastel.limeDeep)
        }
    }
}

/** A tab's large title with a sync button; a spinner replaces the button while syncing. */
@Composable
fun ColumnScope.ScreenTitle(title: String, phase: SyncPhase, onSync: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(Tr.t(title), color = Pastel.ink, fontSize = 28.sp,
            fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
        if (phase is SyncPhase.Syncing) {
            CircularProgressIndicator(Modifier.padding(12.dp).size(22.dp), color = Pastel.limeDeep, strokeWidth = 2.5.dp)
        } else IconButton(onClick = onSync) {
            Icon(Icons.Filled.Refresh, contentDescription = Tr.t("Sync"), tint = Pastel.ink)
        }
    }
}

/** Translate this English text through [Tr]. */
fun String.tr(): String = Tr.t(this)

/** The locale of the app's language, for dates and numbers: Indonesian when [Tr] is active. */
fun appLocale(): Locale = if (Tr.active) Locale.forLanguageTag("id") else Locale.ENGLISH
