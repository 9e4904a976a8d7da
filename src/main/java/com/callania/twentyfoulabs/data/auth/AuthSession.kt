/*
 * Holds a signed-in session's access token, user, optional device and refresh token.
 */
package com.callania.twentyfoulabs.data.auth

data class AuthSession(
    val token: String,
    val user: AuthUser,
    val device: AuthDevice? = null,
    val refreshToken: String? = null,
)
