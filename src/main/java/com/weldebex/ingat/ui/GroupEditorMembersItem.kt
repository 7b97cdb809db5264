/*
 * Renders the members section as a lazy list item: a card titled with the current member count,
 * containing the search content driven by the shared search state.
 */
package com.weldebex.ingat.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class GroupEditorMembersItem(
    private val members: MutableState<Set<String>>,
    private val search: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading members.value during composition makes the title recompose whenever the set
        // changes, so the count stays current.
        GlassCard(
            title = "Members (${members.value.size})"
        ) { MembersSearchContent(search) }
    }
}

@Composable
private fun ColumnScope.MembersSearchContent(search: MutableState<String>) = with(GroupEditorSearchCard(search)) { invoke() }
