/*
 * Key function that ignores its item and always returns null.
 */
package com.weldebex.ingat.ui

object NullKeyLookup : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null

}
