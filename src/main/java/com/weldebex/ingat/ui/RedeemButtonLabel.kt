/*
 * Shows an ellipsis while the redeeming flag is true and the translated "Redeem" text otherwise,
 * in semibold Pastel.limeDeep.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.weldebex.ingat.logic.tr

@Composable
internal fun RowScope.RedeemButtonLabel(redeeming: MutableState<Boolean>) {
    Text(if (redeeming.value) "…" else tr("Redeem"), color = Pastel.limeDeep, fontWeight = FontWeight.SemiBold)
}
