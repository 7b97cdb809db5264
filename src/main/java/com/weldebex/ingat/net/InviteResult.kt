/*
 * Decodes the invite endpoint's JSON reply, which holds only the sent flag.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class InviteResult(val sent: Boolean)
