/*
 * Defines the user actions the connection settings screen can send. Four events carry a
 * replacement Wi-Fi, proxy, DNS or network priority value, and two payload-free objects ask to
 * save or cancel.
 */
package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.model.DnsConfig
import com.callania.twentyfoulabs.data.model.NetworkPriority
import com.callania.twentyfoulabs.data.model.ProxyConfig
import com.callania.twentyfoulabs.data.model.WifiConfig

/**
 * Events cho Connection Settings Screen
 */
sealed interface ConnectionSettingsEvent {
    data class UpdateWifiConfig(val wifiConfig: WifiConfig) : ConnectionSettingsEvent
    
    data class UpdateProxyConfig(val proxyConfig: ProxyConfig) : ConnectionSettingsEvent
    
    data class UpdateDnsConfig(val dnsConfig: DnsConfig) : ConnectionSettingsEvent
    
    data class SetNetworkPriority(val priority: NetworkPriority) : ConnectionSettingsEvent
    
    /**
     * As a data object, every save request equals every other and prints by its name.
     */
    data object SaveConfig : ConnectionSettingsEvent
    
    data object Cancel : ConnectionSettingsEvent
}
