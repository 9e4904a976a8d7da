package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Schema การส่ง login:
 *   { email, password, device_serial?, device_model? }
 */
@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    @SerialName("device_serial") val deviceSerial: String? = null,
    @SerialName("device_model") val deviceModel: String? = null,
)
