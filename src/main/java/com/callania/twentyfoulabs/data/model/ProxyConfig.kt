/*
 * Holds serializable proxy settings; every field has a default, so decoding may omit any key.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProxyConfig(
    val enabled: Boolean = false,
    val host: String? = null,
    val port: Int? = null,
    val bypassHosts: List<String> = emptyList()
)
