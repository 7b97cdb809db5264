package com.weldebex.ingat.ui

import com.weldebex.ingat.data.Store
import java.time.Instant
import okhttp3.ResponseBody

/** The messages PDF: every message of the last 30 days (2592000 seconds), ending now. */
suspend fun fetchMessagesPdf(store: Store): ResponseBody {
    // One clock reading serves both ends, so the span is exactly 30 days.
    val now = Instant.now()
    return store.api!!.messagesPdf(
        now.minusSeconds(2592000L).toString(),
        now.toString()
    )
}
