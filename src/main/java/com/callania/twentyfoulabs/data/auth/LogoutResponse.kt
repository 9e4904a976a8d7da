/*
 * Logout reply for kotlinx.serialization; fields missing from the payload decode as ok false and a
 * null message.
 */
package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class LogoutResponse(
    val ok: Boolean = false,
    val message: String? = null,
)
