/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.weldebex.ingat.ui

class AdminPricingItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
