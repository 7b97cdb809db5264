/*
 * Draws the Tabs screen's five-item navigation bar from the TABS list. Each item's position in
 * that list is the value written into MainActivity.tab when the item is tapped. Because tab is
 * Compose state, a tap recomposes both this bar and whatever tab content reads it.
 */
package com.weldebex.ingat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.weldebex.ingat.logic.tr
import com.weldebex.ingat.ui.Pastel

/** Bottom bar of the Tabs screen; selecting an item sets [MainActivity.tab]. */
fun TabsBottomBar(activity: MainActivity): @Composable () -> Unit = {
    NavigationBar(containerColor = Color.White.copy(alpha = 0.7f)) {
        TABS.forEachIndexed { i, (label, icon) ->
            // Any tab value past People counts as More.
            val selected = if (i == 4) activity.tab !in 0..3 else activity.tab == i
            NavigationBarItem(
                selected = selected, onClick = { activity.tab = i },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(tr(label)) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Pastel.olive, selectedTextColor = Pastel.ink,
                    indicatorColor = Pastel.lime, unselectedIconColor = Pastel.mut, unselectedTextColor = Pastel.mut,
                ),
            )
        }
    }
}

/**
 * Order matters here: a label's position is its tab index, and each label goes through tr only
 * when it is drawn.
 */
private val TABS = listOf(
    "Today" to Icons.Filled.Today, "Upcoming" to Icons.Filled.DateRange, "Messages" to Icons.AutoMirrored.Filled.Chat,
    "People" to Icons.Filled.People, "More" to Icons.Filled.MoreHoriz,
)
