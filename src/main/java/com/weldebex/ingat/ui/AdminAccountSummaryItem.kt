/*
 * Renders an admin summary of one account as a lazy-list item: a glass card with the account's own
 * content, followed by two rows of figure tiles. The DTO and time zone are fixed at construction
 * and read on each composition. The zone is only passed on to the card content. Because invoke is
 * an extension on LazyItemScope, it can only be called from inside a lazy list's item block.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldebex.ingat.net.AdminAccountDTO
import java.time.ZoneId

internal class AdminAccountSummaryItem(
    private val summary: AdminAccountDTO,
    private val zone: ZoneId,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        GlassCard {
            AdminAccountGlassContent(account = summary, zone = zone)
        }

        // Each row gives both tiles weight(1f), so they split the width left after the 10.dp gap
        // equally.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AdminTile(
                title = "Messages this month",
                value = summary.messagesThisMonth,
                sub = null,
                accent = Pastel.limeDeep,
                modifier = Modifier.weight(1f),
            )
            AdminTile(
                title = "All time",
                value = summary.messagesAllTime,
                sub = null,
                accent = Pastel.limeDeep,
                modifier = Modifier.weight(1f),
            )
        }

        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The subtitle adds the people count to the reminder total, e.g. people = 3 gives "3
            // people".
            AdminTile(
                title = "Reminders",
                value = summary.reminders,
                sub = "${summary.people} people",
                accent = Pastel.blueDeep,
                modifier = Modifier.weight(1f),
            )
            // The subtitle shows the monthly allowance only when monthlyQuota is above zero. For
            // example, a quota of 50 gives "+ 50 included a month", while a quota of 0 with
            // remindersUsed = 12 gives "12 used so far". The accent turns yellow only when the
            // balance is exactly 0.
            AdminTile(
                title = "Reminders left",
                value = summary.reminderBalance,
                sub = if (summary.monthlyQuota > 0) {
                    "+ ${summary.monthlyQuota} included a month"
                } else {
                    "${summary.remindersUsed} used so far"
                },
                accent = if (summary.reminderBalance == 0) Pastel.yellowDeep else Pastel.blueDeep,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
