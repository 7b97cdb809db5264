/*
 * Sign-in request payload for kotlinx.serialization; platform defaults to ANDROID and nonce to
 * null when not supplied.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class GoogleSignInBody(
    val idToken: String,
    val deviceName: String,
    val platform: String = "ANDROID",
    val nonce: String? = null,
)
