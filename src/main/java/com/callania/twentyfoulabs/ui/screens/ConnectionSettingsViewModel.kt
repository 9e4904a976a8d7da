/*
 * Holds an editable network configuration for the connection settings screen and publishes it as a
 * state flow. It loads the configuration from the repository at construction and again on cancel.
 * Edit events replace one section of the configuration held in the Success state. Saving stamps
 * the configuration and writes it, then tries a WiFi connection when an SSID is set. The result
 * becomes Saved, SavedWithError or Error. Pending edits live only in the Success state, so saving
 * does nothing while the state is anything else.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callania.twentyfoulabs.data.model.NetworkConfiguration
import com.callania.twentyfoulabs.data.network.WifiConnector
import com.callania.twentyfoulabs.data.repository.NetworkConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ConnectionSettingsViewModel - ViewModel for connection settings screen
 */
@HiltViewModel
class ConnectionSettingsViewModel @Inject constructor(
    private val repository: NetworkConfigRepository,
    private val wifiConnector: WifiConnector
) : ViewModel() {
    
    /**
     * This is the private mutable source, and the screen sees only the read-only view below, so
     * every state change goes through this class.
     */
    private val _uiState = MutableStateFlow<ConnectionSettingsUiState>(ConnectionSettingsUiState.Loading)
    val uiState: StateFlow<ConnectionSettingsUiState> = _uiState.asStateFlow()
    
    init {
        // The first load starts as soon as the model is created, so the screen opens in Loading.
        loadConfig()
    }
    
    private fun loadConfig() {
        viewModelScope.launch {
            _uiState.value = ConnectionSettingsUiState.Loading
            try {
                val config = repository.getConfig()
                // A missing stored configuration is shown as a default one, so the screen can
                // still edit and save it.
                _uiState.value = ConnectionSettingsUiState.Success(config ?: NetworkConfiguration())
            } catch (e: Exception) {
                // Any failure from the repository becomes Error, with fallback text when the
                // exception carries no message.
                _uiState.value = ConnectionSettingsUiState.Error(e.message ?: "Unknown error")
            }
        }
    }
    
    fun onEvent(event: ConnectionSettingsEvent) {
        when (event) {
            is ConnectionSettingsEvent.UpdateWifiConfig -> {
                // Edits made while Loading or Error start from a default configuration instead of
                // failing. Each branch replaces only its own section and keeps the others as they
                // were.
                val currentConfig = (_uiState.value as? ConnectionSettingsUiState.Success)?.config ?: NetworkConfiguration()
                _uiState.value = ConnectionSettingsUiState.Success(
                    currentConfig.copy(wifi = event.wifiConfig)
                )
            }
            is ConnectionSettingsEvent.UpdateDnsConfig -> {
                val currentConfig = (_uiState.value as? ConnectionSettingsUiState.Success)?.config ?: NetworkConfiguration()
                _uiState.value = ConnectionSettingsUiState.Success(
                    currentConfig.copy(dns = event.dnsConfig)
                )
            }
            is ConnectionSettingsEvent.UpdateProxyConfig -> {
                val currentConfig = (_uiState.value as? ConnectionSettingsUiState.Success)?.config ?: NetworkConfiguration()
                _uiState.value = ConnectionSettingsUiState.Success(
                    currentConfig.copy(proxy = event.proxyConfig)
                )
            }
            is ConnectionSettingsEvent.SetNetworkPriority -> {
                val currentConfig = (_uiState.value as? ConnectionSettingsUiState.Success)?.config ?: NetworkConfiguration()
                _uiState.value = ConnectionSettingsUiState.Success(
                    currentConfig.copy(networkPriority = event.priority)
                )
            }
            ConnectionSettingsEvent.SaveConfig -> saveConfig()
            // Cancel rereads the stored configuration, which drops any edits that were not saved.
            ConnectionSettingsEvent.Cancel -> loadConfig()
        }
    }
    
    private fun saveConfig() {
        viewModelScope.launch {
            // Without a Success state there is no configuration to save, so the coroutine ends and
            // the state stays as it is.
            val config = (_uiState.value as? ConnectionSettingsUiState.Success)?.config ?: return@launch
            try {
                // The stored copy carries the save time as epoch milliseconds in decimal text. The
                // connection attempt below reads the unstamped config.
                val configToSave = config.copy(lastUpdated = System.currentTimeMillis().toString())
                repository.saveConfig(configToSave)
                
                // Si hay configuración WiFi con SSID, intentar conectar
                config.wifi?.let { wifiConfig ->
                    if (wifiConfig.ssid.isNotEmpty()) {
                        // This runs only after the write has succeeded. An exception thrown here
                        // also reaches the catch below, which reports Error even though the
                        // configuration is already stored.
                        val connectionResult = wifiConnector.connectToWifi(
                            ssid = wifiConfig.ssid,
                            password = wifiConfig.password,
                            securityType = wifiConfig.securityType
                        )
                        
                        when (connectionResult) {
                            is WifiConnector.WifiConnectionResult.Success -> {
                                _uiState.value = ConnectionSettingsUiState.Saved
                            }
                            is WifiConnector.WifiConnectionResult.Error -> {
                                _uiState.value = ConnectionSettingsUiState.SavedWithError(
                                    "Configuración guardada. Error de conexión: ${connectionResult.message}"
                                )
                            }
                            is WifiConnector.WifiConnectionResult.Timeout -> {
                                _uiState.value = ConnectionSettingsUiState.SavedWithError(
                                    "Configuración guardada. Tiempo de espera de conexión agotado"
                                )
                            }
                        }
                    } else {
                        // A blank SSID, like a missing WiFi section, counts as a plain save with
                        // no connection attempt.
                        _uiState.value = ConnectionSettingsUiState.Saved
                    }
                } ?: run {
                    _uiState.value = ConnectionSettingsUiState.Saved
                }
            } catch (e: Exception) {
                _uiState.value = ConnectionSettingsUiState.Error(e.message ?: "Failed to save")
            }
        }
    }
}
