package com.weldebex.ingat.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.weldebex.ingat.data.Store
import java.time.Instant
import kotlinx.coroutines.CoroutineScope

/**
 * Callback object that forwards to writeOrdersCsv. The Instants are fixed when it is built, so
 * a different date range needs a new instance.
 */
class ExportOrdersAction(
    val scope: CoroutineScope,
    val store: Store,
    val startInstant: Instant,
    val endInstant: Instant,
    val context: Context,
    val problemState: MutableState<String?>,
    val noteState: MutableState<String?>
) : (Any?) -> Any? {
    override fun invoke(uri: Any?): Any? {
        // A null or non-Uri argument fails the cast and throws.
        return writeOrdersCsv(
            scope,
            store,
            startInstant,
            endInstant,
            context,
            problemState,
            noteState,
            uri as Uri
        )
    }
}
