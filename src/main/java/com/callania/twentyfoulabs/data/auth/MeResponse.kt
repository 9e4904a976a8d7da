/*
 * Current-user reply for kotlinx.serialization: user is required, while device and the JSON key
 * server_time may be absent and then default to null.
 */
package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: AuthUser,
    val device: AuthDevice? = null,
    @SerialName("server_time") val serverTime: String? = null,
)
