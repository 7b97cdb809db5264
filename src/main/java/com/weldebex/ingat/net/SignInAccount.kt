/*
 * Holds five string fields of a sign-in account, serializable by kotlinx.serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class SignInAccount(val id: String, val name: String, val plan: String, val language: String, val timezone: String)
