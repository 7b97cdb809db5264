package com.weldebex.ingat.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

/**
 * Callback object that forwards to handleUriSelected. The Instants are fixed when it is built, so
 * a different date range needs a new instance.
 */
class AdminScreensUriLambda(
    val scope: CoroutineScope,
    val store: Store,
    val startInstant: Instant,
    val endInstant: Instant,
    val context: Context,
    val startState: MutableState<*>,
    val endState: MutableState<*>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // A null or non-Uri argument fails the cast and throws.
        return handleUriSelected(
            scope,
            store,
            startInstant,
            endInstant,
            context,
            startState,
            endState,
            p1 as Uri
        )
    }
}
