package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Network configuration settings for mobile data, WiFi, proxy, and DNS.
 */
@Serializable
data class NetworkConfiguration(
    // Configuration version
    val version: Int = 1,
    
    // WiFi configuration
    val wifi: WifiConfig? = null,
    
    // Mobile data configuration
    val mobileData: MobileDataConfig = MobileDataConfig(),
    
    // Proxy configuration
    val proxy: ProxyConfig = ProxyConfig(),
    
    // DNS configuration
    val dns: DnsConfig = DnsConfig(),
    
    // Network connectivity priority
    val networkPriority: NetworkPriority = NetworkPriority.WIFI_FIRST,
    
    // Configuration timestamp
    val lastUpdated: String = System.currentTimeMillis().toString()
)
