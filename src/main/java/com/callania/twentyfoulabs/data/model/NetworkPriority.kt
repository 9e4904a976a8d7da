package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Network connectivity priority preferences.
 */
@Serializable
enum class NetworkPriority {
    /** Prefer WiFi, fallback to mobile data */
    WIFI_FIRST,
    
    /** Prefer mobile data, fallback to WiFi */
    MOBILE_FIRST,
    
    /** Use WiFi only */
    WIFI_ONLY,
    
    /** Use mobile data only */
    MOBILE_ONLY
}
