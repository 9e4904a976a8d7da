package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Custom DNS servers, applied only when useCustomDns is set. Every field has a default, so a
 * NetworkConfiguration without DNS settings still decodes.
 */
@Serializable
data class DnsConfig(
    val useCustomDns: Boolean = false,
    val dns1: String = "",
    val dns2: String = ""
)
