package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Request body carrying an active flag. */
@Serializable data class ActiveBody(val active: Boolean)
