/*
 * Hands out one shared Store, built on first request with double-checked locking over the
 * application context and its Settings.
 */
package com.weldebex.ingat.data

import android.content.Context

// Lazily built app-wide singletons.
object AppServices {
    @Volatile private var store: Store? = null

    fun store(context: Context): Store =
        store ?: synchronized(this) {
            store ?: Store(context.applicationContext, Settings(context.applicationContext))
                .also { store = it }
        }
}
