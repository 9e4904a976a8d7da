/*
 * Holds Wi-Fi connection and static addressing settings as a serializable value.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WifiConfig(
    val ssid: String = "",
    val password: String? = null,
    val securityType: SecurityType = SecurityType.WPA2,
    val ipAddress: String? = null,
    val gateway: String? = null,
    val subnetMask: String = "255.255.255.0",
    val dns1: String? = null,
    val dns2: String? = null
)
