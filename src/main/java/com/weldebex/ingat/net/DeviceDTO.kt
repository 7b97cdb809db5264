/*
 * Serializable record of a device's id, name and platform, converted by kotlinx.serialization.
 */
package com.weldebex.ingat.net

import kotlinx.serialization.Serializable

@Serializable
data class DeviceDTO(
    val id: String,
    val name: String,
    val platform: String,
)
