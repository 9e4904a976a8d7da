package com.callania.twentyfoulabs.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import com.callania.twentyfoulabs.data.model.SecurityType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@Singleton
class WifiConnector @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Conecta a una red WiFi específica
     * @param ssid Nombre de la red
     * @param password Contraseña (null para redes abiertas)
     * @param securityType Tipo de seguridad de la red
     * @return WifiConnectionResult indicando éxito o error
     */
    suspend fun connectToWifi(
        ssid: String,
        password: String?,
        securityType: SecurityType
    ): WifiConnectionResult {
        return try {
            // Q is API 29. Lower levels use the WifiConfiguration path, which supports WEP but not
            // WPA3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectToWifiModern(ssid, password, securityType)
            } else {
                // The legacy path waits with Thread.sleep, so it runs off the caller's thread.
                withContext(Dispatchers.IO) { connectToWifiLegacy(ssid, password, securityType) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A null exception message falls back to a generic text, so Error always carries a
            // non-null message.
            WifiConnectionResult.Error(e.message ?: "Error desconocido")
        }
    }

    /**
     * Conexión moderna para Android 10 (Q) y superior
     * Usa NetworkSpecifier
     */
    @androidx.annotation.RequiresApi(Build.VERSION_CODES.Q)
    private suspend fun connectToWifiModern(
        ssid: String,
        password: String?,
        securityType: SecurityType
    ): WifiConnectionResult = suspendCancellableCoroutine { continuation ->

        // Construir el NetworkSpecifier según el tipo de seguridad
        val specifierBuilder = WifiNetworkSpecifier.Builder().setSsid(ssid)

        // Configurar contraseña según el tipo de seguridad
        when (securityType) {
            // WPA and WPA2 both use the WPA2 passphrase. With a null password no passphrase is
            // set, so the specifier describes an open network with this SSID.
            SecurityType.WPA, SecurityType.WPA2 -> {
                if (password != null) {
                    specifierBuilder.setWpa2Passphrase(password)
                }
            }
            SecurityType.WPA3 -> {
                if (password != null) {
                    specifierBuilder.setWpa3Passphrase(password)
                }
            }
            SecurityType.WEP -> {
                // WEP no se admite con NetworkSpecifier
                continuation.resume(
                    WifiConnectionResult.Error("WEP no es soportado")
                )
                // The continuation is already resumed, so this returns before any request is built
                // or registered.
                return@suspendCancellableCoroutine
            }
            SecurityType.NONE -> {
                // Red abierta - no necesita contraseña
            }
        }

        val specifier = specifierBuilder.build()

        // Construir la petición de red
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .setNetworkSpecifier(specifier)
            .build()

        // Callback de red
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // The request stays registered: unregistering it would release the network it
                // brought up. onLost unregisters it; a result after the first resumes nothing.
                super.onAvailable(network)
                if (continuation.isActive) continuation.resume(WifiConnectionResult.Success)
            }

            // Runs when no matching network appears within the 30000 ms timeout passed to
            // requestNetwork, or when the request is otherwise declined.
            override fun onUnavailable() {
                super.onUnavailable()
                connectivityManager.unregisterNetworkCallback(this)
                continuation.resume(
                    WifiConnectionResult.Error("No disponible")
                )
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                connectivityManager.unregisterNetworkCallback(this)
                if (continuation.isActive) continuation.resume(
                    WifiConnectionResult.Error("Conexión perdida")
                )
            }
        }

        // Iniciar la conexión
        connectivityManager.requestNetwork(request, networkCallback, 30000) // 30 segundos timeout

        // Cancelar si la coroutine se cancela
        continuation.invokeOnCancellation {
            // Registered after requestNetwork, so cancelling the caller drops the pending request
            // and its callback.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * Conexión legacy para Android 9 (API 28) y anteriores
     * Usa WifiConfiguration (DEPRECATED)
     */
    @Suppress("DEPRECATION")
    private suspend fun connectToWifiLegacy(
        ssid: String,
        password: String?,
        securityType: SecurityType
    ): WifiConnectionResult = suspendCancellableCoroutine { continuation ->

        try {
            // Configurar la red
            val wifiConfig = WifiConfiguration().apply {
                // WifiConfiguration expects the SSID wrapped in double quotes, e.g. MyNet becomes
                // "MyNet".
                SSID = ssid.quote()

                when (securityType) {
                    SecurityType.NONE -> {
                        // Red abierta - no necesita contraseña
                    }
                    SecurityType.WEP -> {
                        if (password != null) {
                            wepKeys = arrayOf(password.quote()) // WEP keys
                            // Index 0 makes the single key in wepKeys the transmit key.
                            wepTxKeyIndex = 0
                        }
                    }
                    SecurityType.WPA, SecurityType.WPA2 -> {
                        if (password != null) {
                            // A quoted key is taken as an ASCII passphrase rather than as a raw
                            // hex key.
                            preSharedKey = password.quote()
                        }
                    }
                    SecurityType.WPA3 -> {
                        // WPA3 no está disponible en Android < 10
                        continuation.resume(
                            WifiConnectionResult.Error("WPA3 requiere Android 10+")
                        )
                        // The labeled return leaves the whole builder lambda from inside apply, so
                        // addNetwork is never reached for WPA3.
                        return@suspendCancellableCoroutine
                    }
                }
            }

            // Agregar la red a la configuración del sistema
            val netId = wifiManager.addNetwork(wifiConfig)

            // addNetwork returns -1 when the system rejects the configuration.
            if (netId == -1) {
                continuation.resume(
                    WifiConnectionResult.Error("No se pudo agregar la red")
                )
                return@suspendCancellableCoroutine
            }

            // Desconectar de la red actual
            wifiManager.disconnect()

            // Habilitar la nueva red y conectar
            val enableResult = wifiManager.enableNetwork(netId, true)
            val reconnectResult = wifiManager.reconnect()

            // Success requires both calls to report true. A false from either one gives an Error
            // even if the device joins later.
            if (enableResult && reconnectResult) {
                // Esperar un poco para que se establezca la conexión
                Thread.sleep(3000)
                continuation.resume(WifiConnectionResult.Success)
            } else {
                continuation.resume(
                    WifiConnectionResult.Error("No se pudo conectar")
                )
            }

        } catch (e: Exception) {
            // Any exception while building or adding the network becomes an Error instead of
            // escaping the coroutine.
            continuation.resume(
                WifiConnectionResult.Error(e.message ?: "Error")
            )
        }
    }

    // Envuelve el texto entre comillas dobles, como espera WifiConfiguration
    private fun String.quote(): String = "\"$this\""

    /**
     * Devuelve el SSID de la red WiFi actual, o null si no se puede obtener
     */
    fun getCurrentSsid(): String? {
        return try {
            val wifiInfo: WifiInfo? = wifiManager.connectionInfo
            // The system reports SSIDs in quotes. "Home" with quotes becomes Home, and a value
            // that isn't wrapped in quotes is returned unchanged.
            wifiInfo?.ssid?.removeSurrounding("\"")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Verifica si tenemos conexión WiFi activa
     */
    fun isConnectedToWifi(): Boolean {
        return try {
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            // A null active network or null capabilities yields false.
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Resultado de la operación de conexión WiFi
     */
    sealed class WifiConnectionResult {
        data object Success : WifiConnectionResult()
        data class Error(val message: String) : WifiConnectionResult()
        data object Timeout : WifiConnectionResult()
    }
}
