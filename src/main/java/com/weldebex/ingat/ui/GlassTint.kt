/*
 * Names three glass tints, each pairing a fill colour with its edge colour.
 */
package com.weldebex.ingat.ui

import androidx.compose.ui.graphics.Color

enum class GlassTint(val fill: Color, val edge: Color) {
    BLUE(Pastel.tintBlue, Color(0xF2C4E0FC)),
    YELLOW(Pastel.tintYellow, Color(0xF2F6E482)),
    CLEAR(Color(0x24FFFFFF), Color(0xBFFFFFFF));
}
