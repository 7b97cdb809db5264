package com.weldebex.ingat.ui

import kotlin.jvm.internal.Lambda

class AdminPricingItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Maps a list index to the caller's content type for that item. i must be within items.
     */
    override operator fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
