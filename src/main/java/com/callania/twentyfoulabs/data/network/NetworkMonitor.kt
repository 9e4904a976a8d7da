package com.callania.twentyfoulabs.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Monitor de conectividad de red que proporciona información en tiempo real
 * sobre el estado de la conexión (WiFi, datos móviles, sin conexión).
 */
@Singleton
class NetworkMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    
    enum class NetworkType {
        NONE,
        WIFI,
        MOBILE
    }
    
    data class NetworkStatus(
        val type: NetworkType,
        val isConnected: Boolean,
        val hasInternet: Boolean
    )
    
    /**
     * Observa cambios en el estado de la red en tiempo real.
     */
    fun observeNetworkStatus(): Flow<NetworkStatus> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // The request also matches validated networks kept in the background (cellular while
            // on Wi-Fi), so the status always comes from the active network.
            override fun onAvailable(network: Network) {
                trySend(getCurrentStatus())
            }
            
            // The lost network no longer gives capabilities, so status is rebuilt from whatever
            // network is now active. This is where NONE or Wi-Fi without internet comes from.
            override fun onLost(network: Network) {
                trySend(getCurrentStatus())
            }
            
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                val status = if (network == connectivityManager.activeNetwork) {
                    getStatusFromCapabilities(capabilities)
                } else {
                    getCurrentStatus()
                }
                trySend(status)
            }
        }
        
        /**
         * Requiring VALIDATED means callbacks only report networks that passed the system internet
         * check. A network that loses validation stops matching and arrives through onLost.
         */
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        
        connectivityManager.registerNetworkCallback(request, callback)
        
        // Emitir estado inicial
        val initialStatus = getCurrentStatus()
        /**
         * The callback is registered before this snapshot, so a change right after it still
         * arrives through the callback.
         */
        trySend(initialStatus)
        
        /**
         * Unregisters when the collector is cancelled. distinctUntilChanged below drops equal
         * consecutive statuses, such as capability updates that change neither type nor flags.
         */
        awaitClose {
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged()
    
    /**
     * Obtiene el estado actual de la red.
     */
    private fun getCurrentStatus(): NetworkStatus {
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        return getStatusFromCapabilities(capabilities)
    }
    
    /**
     * Analiza las capacidades de red para determinar el estado.
     */
    private fun getStatusFromCapabilities(capabilities: NetworkCapabilities?): NetworkStatus {
        if (capabilities == null) {
            return NetworkStatus(
                type = NetworkType.NONE,
                isConnected = false,
                hasInternet = false
            )
        }
        
        // Wi-Fi is checked first, so a network with both transports counts as WIFI. Other
        // transports such as Ethernet map to NONE even when connected.
        val networkType = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
            else -> NetworkType.NONE
        }
        
        // INTERNET only means the network claims internet access, while VALIDATED means the system
        // connectivity check succeeded.
        val isConnected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        
        return NetworkStatus(
            type = networkType,
            isConnected = isConnected,
            hasInternet = hasInternet
        )
    }
    
    /**
     * Verifica si hay conexión a internet.
     */
    fun hasInternet(): Boolean {
        // Reads the active network once and does not use the flow.
        return getCurrentStatus().hasInternet
    }
    
    /**
     * Obtiene el tipo de red actual.
     */
    fun getCurrentNetworkType(): NetworkType {
        return getCurrentStatus().type
    }
}
