package com.weldebex.ingat.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldebex.ingat.logic.tr

/** The More tab: reports, settings, help and the account; the admin console for an admin only. */
@Composable
fun MoreScreen(
    isAdmin: Boolean,
    accountLabel: String?,
    onOpenReports: () -> Unit,
    onOpenAdmin: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenHelp: () -> Unit,
    onOpenInbox: () -> Unit,
    onOpenPricing: () -> Unit,
    onOpenCoupons: () -> Unit,
    onOpenPayments: () -> Unit,
    onOpenHealth: () -> Unit,
    onOpenAccount: () -> Unit,
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Text(tr("More"), color = Pastel.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp))
        GlassCard {
            moreRow(Icons.Filled.AccountCircle, accountLabel ?: tr("Account and membership"), onOpenAccount)
            moreRow(Icons.Filled.BarChart, tr("Reports"), onOpenReports)
            moreRow(Icons.Filled.Settings, tr("Settings"), onOpenSettings)
            moreRow(Icons.AutoMirrored.Filled.HelpOutline, tr("Help"), onOpenHelp)
        }
        if (isAdmin) {
            GlassCard(title = "Admin") {
                moreRow(Icons.Filled.AdminPanelSettings, tr("Users"), onOpenAdmin)
                moreRow(Icons.Filled.Email, tr("User messages"), onOpenInbox)
                moreRow(Icons.Filled.Sell, tr("Pricing"), onOpenPricing)
                moreRow(Icons.Filled.ConfirmationNumber, tr("Coupons"), onOpenCoupons)
                moreRow(Icons.Filled.Payments, tr("Payments"), onOpenPayments)
                moreRow(Icons.Filled.MonitorHeart, tr("Delivery health"), onOpenHealth)
            }
        }
    }
}

@Composable
private fun moreRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), tint = Pastel.blueDeep)
        Spacer(Modifier.width(12.dp))
        Text(label, color = Pastel.ink, fontSize = 15.sp, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Pastel.faint)
    }
}
