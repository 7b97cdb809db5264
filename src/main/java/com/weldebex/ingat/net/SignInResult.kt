/*
 * Kotlinx-serializable sign-in result holding the account, its device record and a token string.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class SignInResult(
    val account: SignInAccount,
    val device: DeviceDTO,
    val token: String,
)
