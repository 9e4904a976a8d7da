/*
 * Turns the connectivity status stream from NetworkMonitor into a FallbackState published as a
 * StateFlow, starting as soon as the singleton is built. Each status goes through
 * handleNetworkStatus on one collector coroutine. There, the private flag lastWifiWithInternet
 * remembers whether Wi-Fi last had validated internet, so the state flips only when that changes.
 * Wi-Fi losing validation marks the state as a fallback over MOBILE, and a later validated Wi-Fi
 * status clears it. isMobileDataEnabled and getDataNetworkType query system services directly when
 * called.
 */
package com.callania.twentyfoulabs.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Gestor de fallback de red que monitorea el estado de WiFi e indica el fallback
 * a datos móviles cuando WiFi se conecta pero no hay internet.
 */
@Singleton
class NetworkFallbackManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val networkMonitor: NetworkMonitor
) {
    /**
     * The status collection launched in init runs here, off the main thread. SupervisorJob keeps a
     * failed child from cancelling other children of the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Used only by getDataNetworkType.
     */
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    
    // Estado actual
    private val _fallbackState = MutableStateFlow(
        FallbackState(
            activeConnection = NetworkMonitor.NetworkType.NONE,
            wifiHasInternet = true,
            mobileDataEnabled = false,
            isFallbackActive = false
        )
    )
    /**
     * Read-only view: collectors get the current value at once, and a new state equal to the
     * previous one is not re-emitted.
     */
    val fallbackState = _fallbackState.asStateFlow()
    
    // Estado de la conexión anterior (para detectar cambios)
    private var lastWifiWithInternet = true
    
    /**
     * While isFallbackActive is true, activeConnection is reported as MOBILE even though the
     * triggering status was Wi-Fi.
     */
    data class FallbackState(
        val activeConnection: NetworkMonitor.NetworkType = NetworkMonitor.NetworkType.NONE,
        val wifiHasInternet: Boolean = true,
        val mobileDataEnabled: Boolean = false,
        val isFallbackActive: Boolean = false // true cuando WiFi perdió internet
    )
    
    /**
     * Collection starts in the constructor, so the state begins updating the first time this
     * singleton is injected.
     */
    init {
        scope.launch {
            networkMonitor.observeNetworkStatus().collect { status ->
                handleNetworkStatus(status)
            }
        }
    }
    
    /**
     * Statuses arrive one at a time from the collector, so lastWifiWithInternet is read and
     * written in sequence. Trace: Wi-Fi validated takes the else branch, Wi-Fi unvalidated enters
     * fallback, and Wi-Fi validated again leaves it.
     */
    private fun handleNetworkStatus(status: NetworkMonitor.NetworkStatus) {
        val currentState = _fallbackState.value
        
        when (status.type) {
            NetworkMonitor.NetworkType.WIFI -> {
                // Reacts only to the transition from true to false. A second unvalidated Wi-Fi
                // status goes to the else branch, whose copy keeps isFallbackActive and
                // mobileDataEnabled from the previous state.
                if (!status.hasInternet && lastWifiWithInternet) {
                    // WiFi perdió internet, activar fallback a datos móviles
                    lastWifiWithInternet = false
                    _fallbackState.value = FallbackState(
                        activeConnection = NetworkMonitor.NetworkType.MOBILE,
                        wifiHasInternet = false,
                        mobileDataEnabled = isMobileDataEnabled(),
                        isFallbackActive = true
                    )
                } else if (status.hasInternet && !lastWifiWithInternet) {
                    // WiFi recuperó internet
                    lastWifiWithInternet = true
                    _fallbackState.value = FallbackState(
                        activeConnection = NetworkMonitor.NetworkType.WIFI,
                        wifiHasInternet = true,
                        mobileDataEnabled = isMobileDataEnabled(),
                        isFallbackActive = false
                    )
                } else {
                    // WiFi con o sin internet, sin cambios de estado
                    _fallbackState.value = currentState.copy(
                        activeConnection = NetworkMonitor.NetworkType.WIFI,
                        wifiHasInternet = status.hasInternet
                    )
                }
            }
            
            // The flag is not reset here. After Wi-Fi loses internet, mobile statuses keep
            // reporting fallback until a validated Wi-Fi status arrives.
            NetworkMonitor.NetworkType.MOBILE -> {
                // Conectado a datos móviles
                _fallbackState.value = FallbackState(
                    activeConnection = NetworkMonitor.NetworkType.MOBILE,
                    wifiHasInternet = false,
                    mobileDataEnabled = true,
                    isFallbackActive = !lastWifiWithInternet // Es fallback si WiFi perdió internet
                )
            }
            
            // Leaves lastWifiWithInternet unchanged, so edge detection continues across a full
            // disconnection.
            NetworkMonitor.NetworkType.NONE -> {
                // Sin conexión
                _fallbackState.value = FallbackState(
                    activeConnection = NetworkMonitor.NetworkType.NONE,
                    wifiHasInternet = false,
                    mobileDataEnabled = isMobileDataEnabled(),
                    isFallbackActive = false
                )
            }
        }
    }
    
    /**
     * Verifica si los datos móviles están habilitados.
     */
    fun isMobileDataEnabled(): Boolean {
        // Reports whether the active network uses a cellular transport, not the device's
        // mobile-data setting. Null capabilities and any thrown exception both give false.
        return try {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * Obtiene información detallada del tipo de red de datos móviles.
     */
    fun getDataNetworkType(): String {
        @Suppress("DEPRECATION")
        val networkType = telephonyManager.dataNetworkType
        // Maps the radio technology constant to a generation label. For example, NETWORK_TYPE_LTE
        // gives "4G", and any constant not listed, including an unknown type, gives "Desconocido".
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD -> "3G"
            
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            
            else -> "Desconocido"
        }
    }
}
