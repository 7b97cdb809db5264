/*
 * A key function that ignores its item and always returns null.
 */
package com.weldebex.ingat.ui

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
