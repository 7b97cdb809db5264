/*
 * A content-type function that returns null for every item. The single shared INSTANCE serves all
 * callers.
 */
package com.weldebex.ingat.ui

class AdminPricingNoContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = AdminPricingNoContentType()
    }
}
