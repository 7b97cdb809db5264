/*
 * Returns a handler that launches the reply request and updates the messages, drafts and problem
 * state from its outcome.
 */
package com.weldebex.ingat.ui

import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import com.weldebex.ingat.net.AdminSupportDTO
import com.weldebex.ingat.net.TextBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun onReply(
    scope: CoroutineScope,
    store: Store,
    m: AdminSupportDTO,
    draftsState: MutableState<Map<String, String>>,
    messagesState: MutableState<List<AdminSupportDTO>>,
    problemState: MutableState<String?>,
): () -> Unit = {
        scope.launch {
            try {
                // A missing draft is sent as an empty string, and whitespace is trimmed first.
                val reply = store.api!!.adminReply(m.id, TextBody((draftsState.value[m.id] ?: "").trim()))
                // Replaces the message whose id matches the reply and leaves the others as they
                // were.
                messagesState.value = messagesState.value.map { if (it.id == reply.id) reply else it }
                // Runs only on success, so a failed send keeps the draft.
                draftsState.value = draftsState.value - m.id
                problemState.value = null
            } catch (e: Exception) { problemState.value = Store.describe(e) }
        }
    }
