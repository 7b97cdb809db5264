package com.weldebex.ingat.logic

/** Translate [s] through [Tr]. */
fun tr(s: String): String = Tr.t(s)
