/*
 * Produces a lazy-list item that shows the user rows in a GlassCard, with a footer note about
 * accounts that are not connected.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.net.AdminAccountDTO

/**
 * With notYet = 1 the note reads "1 account was ...", with 3 it reads "3 accounts were ...", and
 * with 0 no note is added.
 */
@Composable
internal fun AdminUsersItem(
    notYet: Int,
    rows: List<AdminAccountDTO>,
    searchState: MutableState<String>,
    onOpen: (AdminAccountDTO) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    GlassCard(
        title = "Users",
        footer = "Messages are WhatsApp messages Meta accepted; free replies are not counted." +
            if (notYet > 0) " ${notYet} account${if (notYet == 1) " was" else "s were"} " +
                "created but not connected yet, and not listed." else "",
    ) {
        AdminUsersContent(rows, searchState, onOpen)()
    }
}
