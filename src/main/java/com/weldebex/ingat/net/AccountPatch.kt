package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

/** Account update body, serialised with the key "requireOptIn". */
@Serializable data class AccountPatch(val requireOptIn: Boolean)
