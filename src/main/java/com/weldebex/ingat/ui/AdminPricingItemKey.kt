/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.weldebex.ingat.ui

class AdminPricingItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override operator fun invoke(i: Int): Any {
        return key(items[i])
    }
}
