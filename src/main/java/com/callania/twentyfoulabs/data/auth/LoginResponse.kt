package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer to both login and qr_login. Only "user" is required to decode; device and refresh token
 * may be absent.
 */
@Serializable
data class LoginResponse(
    val token: String? = null,
    @SerialName("refresh_token") val refreshToken: String? = null,
    val user: AuthUser,
    val device: AuthDevice? = null,
) {
    /**
     * The token the session keeps. An answer without a usable token fails the login.
     */
    fun effectiveToken(): String =
        checkNotNull(token?.takeIf { it.isNotBlank() }) { "El servidor no devolvi\u00f3 un token" }
}
