/*
 * Serializable login request body that sends a QR token and PIN with the device serial and,
 * optionally, its model.
 */
package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QrLoginRequest(
    @SerialName("qr_token") val qrToken: String,
    val pin: String,
    @SerialName("device_serial") val deviceSerial: String,
    @SerialName("device_model") val deviceModel: String? = null,
)
