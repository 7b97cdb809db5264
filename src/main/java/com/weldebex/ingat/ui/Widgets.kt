/*
 * Shared Compose building blocks for the app's screens: status pills, glass cards, an editor top
 * bar with an overflow menu, a pinned save button, styled text and search fields, segmented tabs,
 * a frosted pinned header and hashed-colour avatars with a picture picker. Most text passed in
 * goes through tr before display, though GlassTextField's label and placeholder are caller-built
 * composables and SaveBar's label is shown as given. Avatar colours come from avatarColorIndex
 * hashing a seed into AVATAR_PALETTE, and Avatar itself is reused by PicturePicker to draw each
 * choice. State is local to each composable; callers own the values and receive changes through
 * callbacks.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.R
import com.weldebex.ingat.logic.tr

/** Shared UI primitives and the editor chrome. */

val Transparent = Color.Transparent

/**
 * A rounded status pill: a light tint fill, with the outline and text in a
 * deeper shade of the same hue.
 */
@Composable
fun StatusChip(text: String, tone: Tone) {
    // The when is used as an expression, so it must cover every Tone; adding a tone means adding a
    // (fill, deep) pair here. The fill is drawn at 55% alpha and the deep shade serves both text
    // and a 25% alpha outline.
    val (bg, fg) = when (tone) {
        Tone.LIME   -> Pastel.lime   to Pastel.limeDeep
        Tone.PURPLE -> Pastel.purple to Pastel.purpleDeep
        Tone.BLUE   -> Pastel.blue   to Pastel.blueDeep
        Tone.YELLOW -> Pastel.yellow to Pastel.yellowDeep
    }
    // Modifier order matters: background and border are applied before padding, so the pill shape
    // wraps the padded text rather than only the glyphs.
    Text(
        tr(text), color = fg, fontSize = 11.sp, fontWeight = FontWeight.Medium,
        letterSpacing = 0.5.sp,
        modifier = Modifier
            .background(bg.copy(alpha = 0.55f), CircleShape)
            .border(1.dp, fg.copy(alpha = 0.25f), CircleShape)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/** A rounded glass card (list row / grouped panel) with an optional [title]
 *  above and [footer] below; [tint] tones the glass. */
@Composable
fun GlassCard(
    title: String? = null, footer: String? = null,
    tint: GlassTint = GlassTint.BLUE,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The outer column adds the page gutter; the title and footer sit in it, outside the glass, so
    // only the content gets the tinted surface.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        // The title is translated first and then uppercased, so tr sees the caller's original
        // casing.
        if (title != null) Text(tr(title).uppercase(), color = Pastel.mut,
            fontSize = 12.sp, letterSpacing = 1.2.sp,
            modifier = Modifier.padding(start = 4.dp, bottom = 6.dp))
        // Padding comes after glass, so the 14dp inset is inside the tinted surface, and the
        // content's children are spaced 8dp apart.
        Column(
            Modifier.fillMaxWidth().glass(tint = tint).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) { content() }
        if (footer != null) Text(tr(footer), color = Pastel.mut, fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp, top = 6.dp))
    }
}

/**
 * The top bar of an editor: a back button, the screen title, an optional text
 * [action], an optional [onMore] icon and an overflow menu built from [menu].
 */
@Composable
fun EditorBar(
    title: String,
    onBack: () -> Unit,
    action: String? = null, actionEnabled: Boolean = true, onAction: () -> Unit = {},
    onMore: (() -> Unit)? = null,
    menu: List<Triple<String, Boolean, () -> Unit>> = emptyList(),
) {
    // Whether the overflow menu is expanded; it is remembered per EditorBar and reset by dismissal
    // or by picking an item.
    var open by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Pastel.ink)
        }
        // Weight 1f lets the title take all leftover width, pushing the optional action, the More
        // icon and the menu button to the end.
        Text(tr(title), color = Pastel.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.weight(1f))
        // The action label's colour follows actionEnabled, so a disabled action is drawn in the
        // faint colour rather than lime.
        if (action != null) TextButton(onClick = onAction, enabled = actionEnabled) {
            Text(tr(action), color = if (actionEnabled) Pastel.limeDeep else Pastel.faint,
                fontWeight = FontWeight.SemiBold)
        }
        // The More icon appears only when a callback is supplied; it is separate from the menu
        // list below.
        if (onMore != null) IconButton(onClick = onMore) {
            Icon(Icons.Filled.AutoAwesome, contentDescription = "More", tint = Pastel.ink)
        }
        // With an empty menu list, neither the menu button nor the DropdownMenu is composed.
        if (menu.isNotEmpty()) {
            // The drawable is a placeholder bar, so the button carries its word too.
            TextButton(onClick = { open = true }) {
                Icon(painterResource(R.drawable.ic_more_vert), contentDescription = "Menu", tint = Pastel.ink)
                Text(tr("Menu"), color = Pastel.ink)
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Each Triple is (label, checked, action); the Boolean goes to MenuItemText along
                // with the label.
                menu.forEach { (label, checked, act) ->
                    DropdownMenuItem(
                        text = { MenuItemText(label, checked) },
                        onClick = { open = false; act() },
                    )
                }
            }
        }
        // Trailing spacer keeps the last button off the screen edge.
        Spacer(Modifier.width(4.dp))
    }
}

/** Full-width "Save" button pinned at the bottom of an editor; [busy] shows
 *  "Saving…" and disables it. */
@Composable
fun SaveBar(label: String, enabled: Boolean, busy: Boolean = false, onClick: () -> Unit) {
    // navigationBarsPadding and imePadding lift the button above the system navigation bar and the
    // on-screen keyboard.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .navigationBarsPadding()
            .imePadding(),
    ) {
        // The button is enabled only when the caller allows it and no save is in progress, so
        // busy=true blocks repeated taps even if enabled is true.
        Button(
            onClick = onClick, enabled = enabled && !busy,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Pastel.lime, contentColor = Pastel.olive,
                disabledContainerColor = Pastel.lime.copy(alpha = 0.35f),
                disabledContentColor = Pastel.olive.copy(alpha = 0.5f),
            ),
        ) {
            // Color.Unspecified lets the text take the button's content colour, so it dims to the
            // disabled olive at 50% alpha along with the button.
            Text(if (busy) "Saving…" else label,
                fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Color.Unspecified)
        }
    }
}

/** An outlined text field with a translucent white fill. */
@Composable
fun GlassTextField(
    value: String, onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier, label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null, singleLine: Boolean = false,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // The fill grows more opaque with focus: 30% white unfocused, 45% focused and 15% when
    // disabled; the border and label turn lime when focused.
    OutlinedTextField(
        value, onValueChange, modifier = modifier, label = label, placeholder = placeholder,
        singleLine = singleLine, enabled = enabled, visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Pastel.ink, unfocusedTextColor = Pastel.ink,
            focusedContainerColor = Color.White.copy(alpha = 0.45f),
            unfocusedContainerColor = Color.White.copy(alpha = 0.30f),
            disabledContainerColor = Color.White.copy(alpha = 0.15f),
            cursorColor = Pastel.limeDeep,
            focusedBorderColor = Pastel.limeDeep, unfocusedBorderColor = Pastel.glassEdge,
            disabledBorderColor = Pastel.glassEdge,
            focusedLabelColor = Pastel.limeDeep, unfocusedLabelColor = Pastel.mut,
            focusedPlaceholderColor = Pastel.faint, unfocusedPlaceholderColor = Pastel.faint,
        ),
    )
}

/** An error message line; shows nothing when [message] is null. */
@Composable
fun Problem(message: String?) {
    // A null message emits nothing at all, so callers can leave it in the layout unconditionally.
    if (message != null) Text(tr(message), color = Pastel.violet, fontSize = 13.sp)
}

// ── shared avatars ──

val AVATAR_PALETTE: List<Pair<Color, Color>> = listOf(
    Pastel.lime to Pastel.limeDeep,
    Pastel.purple to Pastel.purpleDeep,
    Pastel.blue to Pastel.blueDeep,
    Pastel.yellow to Pastel.yellowDeep,
    Color(0xFFF9D6C3) to Color(0xFFB0572A),
    Color(0xFFCDEFE3) to Color(0xFF2E7D63),
)

/**
 * Each pair is (fill, deep shade); the first four reuse the StatusChip tones. Avatars are coloured
 * by index into this list, so reordering or resizing it changes the colour of every existing
 * avatar.
 */
fun avatarColorIndex(seed: String): Int {                       // stable FNV-1a hash → palette slot
    var h = 0x811C9DC5.toInt()
    // Masking with 0xFF treats each UTF-8 byte as unsigned, so bytes of non-ASCII characters are
    // not sign-extended into the hash.
    for (b in seed.toByteArray()) { h = (h xor (b.toInt() and 0xFF)); h *= 0x01000193 }
    // The Int hash is widened as unsigned, so the remainder is never negative and always lands in
    // 0 to 5 for six palette entries; the same seed always maps to the same slot.
    return (java.lang.Integer.toUnsignedLong(h) % AVATAR_PALETTE.size).toInt()
}

/**
 * Splits on runs of whitespace and keeps the first letter of up to two words, uppercased: "  ada
 * lovelace king " gives "AL". A blank name yields an empty string, since the only piece is
 * filtered out.
 */
fun avatarInitials(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        .take(2).joinToString("") { it.first().uppercase() }

/** The bundled avatar photo for a picture key ("man-1"…"woman-4"), or null. */
private fun avatarDrawable(picture: String?): Int? = when (picture) {
    "man-1" -> R.drawable.avatar_man_1
    "man-2" -> R.drawable.avatar_man_2
    "man-3" -> R.drawable.avatar_man_3
    "man-4" -> R.drawable.avatar_man_4
    "woman-1" -> R.drawable.avatar_woman_1
    "woman-2" -> R.drawable.avatar_woman_2
    "woman-3" -> R.drawable.avatar_woman_3
    "woman-4" -> R.drawable.avatar_woman_4
    else -> null
}

/** Built-in avatar picture keys, four per gender. */
val AVATAR_MEN = listOf("man-1", "man-2", "man-3", "man-4")
/**
 * The men list fills the first picker row and the women list the second; each key needs a matching
 * branch in avatarDrawable, or Avatar falls back to initials.
 */
val AVATAR_WOMEN = listOf("woman-1", "woman-2", "woman-3", "woman-4")

/** A circular avatar: the bundled photo for [picture] if there is one, the
 *  group glyph when [group], else the initials of [name]. The colours come
 *  from hashing [seed]. */
@Composable
fun Avatar(
    name: String, seed: String, size: Int = 36,
    group: Boolean = false,
    picture: String? = null,
) {
    // Colours are chosen from seed, not name, so renaming a person keeps their colour as long as
    // the seed is unchanged.
    val (bg, fg) = AVATAR_PALETTE[avatarColorIndex(seed)]
    // When group is true the picture is ignored, so a group always shows the glyph even if a
    // picture key is passed.
    val photo = if (group) null else avatarDrawable(picture)
    Box(
        Modifier.width(size.dp).height(size.dp).background(bg.copy(alpha = 0.75f), CircleShape)
            .border(1.dp, fg.copy(alpha = 0.2f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Branch order sets precedence: photo, then group glyph, then initials.
        when {
            // A bundled photo person (picture key) — clip to the circle.
            photo != null -> Image(
                painterResource(photo), null,
                Modifier.width(size.dp).height(size.dp).clip(CircleShape),
            )
            // The glyph and the initials scale with the avatar: at the default 36, the glyph is
            // 19.8dp square and the text 13.68sp.
            group -> Icon(Icons.Default.Group, null,
                Modifier.width((size * 0.55).dp).height((size * 0.55).dp), fg)
            else -> Text(
                avatarInitials(name),
                color = fg, fontSize = (size * 0.38).sp, fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Picker over the built-in avatars: a row of men plus an "Initials" option
 * (null), then a row of women. Each option is an [Avatar]; tapping picks it,
 * and the selected one gets a lime ring.
 */
@Composable
fun PicturePicker(name: String, seed: String, picture: String?, onPick: (String?) -> Unit) {
    // Local helper that draws one selectable option; a null option stands for the initials avatar.
    @Composable
    fun choice(option: String?) {
        // Selection is plain equality with the current picture, so null matches the Initials
        // option and an unknown key matches none.
        val selected = picture == option
        // The ring is always 2.5dp wide but transparent when unselected, so choosing an option
        // does not shift the layout.
        Box(
            Modifier
                .border(2.5.dp, if (selected) Pastel.limeDeep else Color.Transparent, CircleShape)
                .padding(3.dp)
                .clip(CircleShape)
                .clickable { onPick(option) }
                .semantics {
                    // Picture keys read as gender plus number, so "man-3" is announced as the
                    // translated "Man" followed by "3". The check is a prefix test, which
                    // "woman-…" keys do not pass. A null option is announced as Initials.
                    contentDescription = option?.let { "${tr(if (it.startsWith("man")) "Man" else "Woman")} ${it.last()}" } ?: tr("Initials")
                    this.selected = selected
                },
        ) {
            // A blank name becomes "?" so the Initials option still shows a character instead of
            // an empty circle.
            Avatar(name = name.ifBlank { "?" }, seed = seed, size = 44, picture = option)
        }
    }
    // The layout is a label and row for men, followed by a label and row for women.
    Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)) {
        Text(tr("Man").uppercase(), color = Pastel.mut, fontSize = 11.sp, letterSpacing = 1.sp)
        Row(
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AVATAR_MEN.forEach { choice(it) }
            // The Initials option sits at the end of the men's row, giving it five choices against
            // four for women.
            choice(null)   // Initials follows the men
        }
        Text(tr("Woman").uppercase(), color = Pastel.mut, fontSize = 11.sp, letterSpacing = 1.sp,
            modifier = Modifier.padding(top = 4.dp))
        Row(
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) { AVATAR_WOMEN.forEach { choice(it) } }
    }
}

/**
 * A full-screen box with a [header] pinned at the top on a frosted surface.
 * [content] fills the rest and receives the top padding to apply: the measured
 * header height plus 10dp.
 */
@Composable
fun PinnedGlassHeader(
    header: @Composable ColumnScope.() -> Unit,
    content: @Composable (effectiveTopPadding: Dp) -> Unit,
) {
    // Header height in pixels, written by onSizeChanged after layout; it is 0 until the first
    // measurement.
    var headerHeightPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    // Content is composed before the header, so the header is drawn on top and the content scrolls
    // underneath it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Effective top: header bottom + spacing — measured, not guessed.
        val effective = with(density) { headerHeightPx.toDp() } + 10.dp
        // On the first frame the padding is only 10dp, because the height is not yet measured;
        // once onSizeChanged stores the height, this recomposes with the real value.
        content(effective)
        // Header column, pinned top: a light translucent fill, a diagonal white
        // sheen and a two-line rim along the bottom edge.
        Column(
            Modifier.fillMaxWidth()
                .onSizeChanged { headerHeightPx = it.height }
                .background(Color(0xE6E3E7E1))
                .background(
                    Brush.linearGradient(
                        listOf(Color(0x66FFFFFF), Color.Transparent, Color.Transparent, Color(0x2EFFFFFF)),
                        start = Offset.Zero, end = Offset.Infinite,
                    ),
                )
                .drawBehind {
                    // drawBehind also sits outside the paddings, so size is the whole header and
                    // both lines run along its true bottom edge.
                    drawLine(Color(0x1F28341E),
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height),
                        strokeWidth = 3f)
                    // The brighter line is drawn 2px above the darker one, giving the bottom edge
                    // two tones.
                    drawLine(Color(0xE6FFFFFF),
                        start = Offset(0f, size.height - 2f),
                        end = Offset(size.width, size.height - 2f),
                        strokeWidth = 2f)
                }
                .statusBarsPadding()
                .padding(bottom = 12.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
        ) { header() }
    }
}

// ── Shared search + segmented tabs ──

/** Segmented tabs in a frosted capsule. [options] are (value, label) pairs;
 *  the selected one is drawn as a bright chip. */
@Composable
fun GlassTabs(
    options: List<Pair<String, String>>, selected: String,
    onSelect: (String) -> Unit, modifier: Modifier = Modifier,
) {
    // Padding inside the border leaves a 3dp gap between the capsule edge and the selected chip.
    Row(
        modifier.fillMaxWidth()
            .background(Color(0x42FFFFFF), CircleShape)
            .border(1.dp, Color(0xB3FFFFFF), CircleShape)
            .padding(3.dp),
    ) {
        // Each option gets weight 1f, so every tab is the same width whatever its label length.
        for ((value, label) in options) {
            // Matching is by value, not label; if selected matches no value, no tab is
            // highlighted.
            val on = selected == value
            // clip precedes background and clickable, so both the chip fill and the ripple take
            // the capsule shape; padding comes last so the tap area includes the vertical padding.
            Text(
                tr(label), Modifier
                    .weight(1f)
                    .clip(CircleShape)
                    .background(if (on) Color(0xD9FFFFFF) else Color.Transparent)
                    .clickable { onSelect(value) }
                    .semantics {
                        // Role.Tab and selected let accessibility services announce each option as
                        // a tab with its state.
                        role = Role.Tab
                        this.selected = on
                    }
                    .padding(vertical = 6.dp),
                color = if (on) Pastel.ink else Pastel.mut,
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
    }
}

/** Compact search field in a frosted capsule: a magnifier, a [BasicTextField]
 *  showing [placeholder] while empty, and a clear button while text is present. */
@Composable
fun GlassSearch(value: String, onValue: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    Row(
        modifier.fillMaxWidth()
            .background(Color(0x73FFFFFF), CircleShape)
            .border(1.dp, Color(0xD9FFFFFF), CircleShape)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Search, null, Modifier.size(18.dp), tint = Pastel.mut)
        Spacer(Modifier.width(8.dp))
        // The placeholder and the text field share this Box, so the placeholder shows underneath
        // the field only while the value is empty.
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) Text(tr(placeholder), color = Pastel.faint, fontSize = 13.sp)
            BasicTextField(
                value = value, onValueChange = onValue,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Pastel.ink, fontSize = 13.sp),
                singleLine = true,
            )
        }
        // The clear button appears only when there is text, and it clears by sending an empty
        // string through onValue; the caller must store that value for the field to empty.
        if (value.isNotEmpty()) {
            Icon(Icons.Default.Close, contentDescription = tr("Clear"), Modifier
                .clip(CircleShape).clickable { onValue("") }, tint = Pastel.faint)
        }
    }
}
