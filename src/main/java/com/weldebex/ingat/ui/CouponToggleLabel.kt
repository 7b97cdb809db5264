/*
 * Renders a small label in a row naming the action that would flip a coupon's active state, styled
 * with Pastel.limeDeep.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.net.CouponDTO

internal class CouponToggleLabel(private val coupon: CouponDTO) {

    @Composable
    operator fun RowScope.invoke() {
        // The text names the opposite of the current state, so an active coupon reads "Switch
        // off".
        Text(
            if (coupon.active) "Switch off" else "Switch on",
            color = Pastel.limeDeep,
            fontSize = 12.sp,
        )
    }

}
