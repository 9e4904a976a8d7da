/*
 * Holds the state of a WebRTC video configuration screen. At creation it loads the stored
 * VideoConfiguration from the repository and shows it through uiState. UI events come in through
 * onEvent. Depending on the event, it replaces one section of the config, runs a connection test,
 * starts or stops a test stream, saves, or reloads to discard edits. The connection-test and
 * stream-test flows change independently of uiState, but both tests and the save read the config
 * from uiState through getCurrentConfig. They therefore act only while uiState is Success.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callania.twentyfoulabs.data.model.VideoConfiguration
import com.callania.twentyfoulabs.data.repository.VideoConfigRepository
import com.callania.twentyfoulabs.data.webrtc.WebRTCManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * VideoConfigViewModel - ViewModel para pantalla de configuracion de video WebRTC
 */
@HiltViewModel
class VideoConfigViewModel @Inject constructor(
    private val repository: VideoConfigRepository,
    private val webrtcManager: WebRTCManager
) : ViewModel() {
    
    /**
     * Starts as Loading and is rewritten only by loadConfig, the three section updates in onEvent
     * and saveConfig; it is the single place the edited config is held.
     */
    private val _uiState = MutableStateFlow<VideoConfigUiState>(VideoConfigUiState.Loading)
    val uiState: StateFlow<VideoConfigUiState> = _uiState.asStateFlow()
    
    /**
     * Goes Idle to Connecting to Success or Error in testConnection; only finishConnectionTest
     * sets it back to Idle.
     */
    private val _testConnectionState = MutableStateFlow<TestConnectionState>(TestConnectionState.Idle)
    val testConnectionState: StateFlow<TestConnectionState> = _testConnectionState.asStateFlow()
    
    /**
     * Driven by testStream as a toggle: Idle, Error and Stopped allow a start, Starting blocks
     * presses, and Active means the next press stops.
     */
    private val _testStreamState = MutableStateFlow<TestStreamState>(TestStreamState.Idle)
    val testStreamState: StateFlow<TestStreamState> = _testStreamState.asStateFlow()
    
    init {
        // Runs once per ViewModel instance, so the screen shows Loading until the repository call
        // finishes.
        loadConfig()
    }
    
    private fun loadConfig() {
        viewModelScope.launch {
            // Because Loading makes getCurrentConfig return null, edits, tests and saves sent
            // during a reload are dropped.
            _uiState.value = VideoConfigUiState.Loading
            try {
                // When nothing is stored, the defaults of VideoConfiguration() are shown as
                // Success instead of an error.
                val config = repository.getConfig() ?: VideoConfiguration()
                _uiState.value = VideoConfigUiState.Success(config)
            } catch (e: Exception) {
                _uiState.value = VideoConfigUiState.Error(
                    e.message ?: "Error al cargar configuración"
                )
            }
        }
    }
    
    fun onEvent(event: VideoConfigEvent) {
        when (event) {
            is VideoConfigEvent.UpdateServerConfig -> {
                // Each section update is dropped unless the state is Success; copy replaces only
                // that one section and keeps the other fields as they were.
                val currentConfig = getCurrentConfig() ?: return
                _uiState.value = VideoConfigUiState.Success(
                    currentConfig.copy(webrtcServer = event.config)
                )
            }
            
            is VideoConfigEvent.UpdateCameraConfig -> {
                val currentConfig = getCurrentConfig() ?: return
                _uiState.value = VideoConfigUiState.Success(
                    currentConfig.copy(camera = event.config)
                )
            }
            
            is VideoConfigEvent.UpdateVideoQuality -> {
                val currentConfig = getCurrentConfig() ?: return
                _uiState.value = VideoConfigUiState.Success(
                    currentConfig.copy(video = event.config)
                )
            }
            
            is VideoConfigEvent.TestConnection -> {
                testConnection()
            }
            
            is VideoConfigEvent.TestStream -> {
                testStream()
            }
            
            is VideoConfigEvent.SaveConfig -> {
                saveConfig()
            }
            
            is VideoConfigEvent.Cancel -> {
                // Reloading from the repository replaces the edited config with the stored one,
                // discarding unsaved changes.
                loadConfig()
            }
        }
    }
    
    /**
     * Any state other than Success (Loading, Error, Saved) yields null, so edits, tests or a save
     * made then do nothing rather than start from defaults and overwrite the stored config.
     */
    private fun getCurrentConfig(): VideoConfiguration? {
        return when (val state = _uiState.value) {
            is VideoConfigUiState.Success -> state.config
            else -> null
        }
    }
    
    /** Called by TestConnectionContent from Idle. */
    fun startConnectionTest() = testConnection()

    /** Called by TestConnectionContent after a success: back to Idle. */
    fun finishConnectionTest() {
        _testConnectionState.value = TestConnectionState.Idle
    }

    /** Called by TestConnectionContent after an error. */
    fun retryConnectionTest() = testConnection()

    private fun testConnection() {
        viewModelScope.launch {
            // The config is read when the coroutine runs; if uiState is not Success, the test
            // state is left unchanged.
            val config = getCurrentConfig() ?: return@launch
            _testConnectionState.value = TestConnectionState.Connecting
            
            // The test runs on the IO dispatcher, and its result is applied back on the
            // viewModelScope dispatcher.
            val result = withContext(Dispatchers.IO) {
                webrtcManager.testConnection(config)
            }
            
            when (result) {
                is WebRTCManager.ConnectionResult.Success -> {
                    _testConnectionState.value = TestConnectionState.Success(
                        "Conexión exitosa al servidor WebRTC"
                    )
                }
                is WebRTCManager.ConnectionResult.Error -> {
                    _testConnectionState.value = TestConnectionState.Error(result.message)
                }
            }
        }
    }
    
    private fun testStream() {
        // This one snapshot chooses the branch. For example, one press from Idle starts the
        // stream, a second press while Starting is ignored, and a press once Active stops it.
        val currentState = _testStreamState.value
        
        if (currentState is TestStreamState.Idle || 
            currentState is TestStreamState.Error ||
            currentState is TestStreamState.Stopped) {
            
            viewModelScope.launch {
                val config = getCurrentConfig() ?: return@launch
                // Setting Starting before the call makes a repeated press during startup take the
                // Starting branch and return.
                _testStreamState.value = TestStreamState.Starting
                
                try {
                    // startStreaming runs on the Main dispatcher, and Active is set only if it
                    // returns without throwing.
                    withContext(Dispatchers.Main) {
                        webrtcManager.startStreaming(config)
                        _testStreamState.value = TestStreamState.Active(
                            "Streaming activo - WHIP conectado"
                        )
                    }
                } catch (e: Exception) {
                    // Error, like Idle, lets the next press try to start again.
                    _testStreamState.value = TestStreamState.Error(
                        "Error: ${e.message}"
                    )
                }
            }
            
        } else if (currentState is TestStreamState.Starting) {
            // No permitir múltiples clicks mientras está iniciando
            return
            
        } else if (currentState is TestStreamState.Active) {
            // Detener streaming
            webrtcManager.stopStreaming()
            // Stopped is set directly after stopStreaming returns, with no coroutine, so the next
            // press can start a new stream.
            _testStreamState.value = TestStreamState.Stopped
        }
    }

    /** Leaving the screen stops a test stream that is still running. */
    override fun onCleared() {
        // Only the Active state triggers stopStreaming here.
        if (_testStreamState.value is TestStreamState.Active) webrtcManager.stopStreaming()
    }
    
    private fun saveConfig() {
        viewModelScope.launch {
            val config = getCurrentConfig() ?: return@launch
            
            try {
                // lastUpdated is the epoch time in milliseconds, written as a decimal string.
                val updatedConfig = config.copy(
                    lastUpdated = System.currentTimeMillis().toString()
                )
                
                // If this throws, Error replaces Success, so the edits are no longer held in
                // uiState; Cancel reloads the stored copy.
                repository.saveConfig(updatedConfig)
                // Saved holds no config, so any edit or save after this point is ignored until
                // loadConfig runs again.
                _uiState.value = VideoConfigUiState.Saved
                
            } catch (e: Exception) {
                _uiState.value = VideoConfigUiState.Error(
                    e.message ?: "Error al guardar configuración"
                )
            }
        }
    }
}
