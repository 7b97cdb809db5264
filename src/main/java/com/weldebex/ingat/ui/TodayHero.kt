/*
 * Renders the leading reminder of today's list as a NextUpCard.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.weldebex.ingat.data.Snapshot
import com.weldebex.ingat.logic.Grouping
import com.weldebex.ingat.net.ReminderDTO
import com.weldebex.ingat.net.toInstant
import java.time.Instant

@Composable
fun LazyItemScope.TodayHero(
    hero: ReminderDTO,
    now: Instant?,
    snapshot: Snapshot,
    onOpen: (ReminderDTO) -> Unit,
) {
    // A null now throws here because of !!; the card's date label comes from Grouping.listDate,
    // and a tap passes hero to onOpen.
    NextUpCard(hero, Grouping.listDate(hero.dueAt.toInstant(), hero.deliveries, now!!), snapshot.people) { onOpen(hero) }
}
