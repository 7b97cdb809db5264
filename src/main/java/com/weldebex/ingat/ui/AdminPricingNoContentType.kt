package com.weldebex.ingat.ui

import kotlin.jvm.internal.Lambda

/**
 * Content-type function that returns null for every item, so all items share one type.
 */
class AdminPricingNoContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override operator fun invoke(it: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = AdminPricingNoContentType()
    }
}
