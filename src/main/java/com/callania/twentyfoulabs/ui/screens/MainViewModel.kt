/*
 * Drives the main screen. It merges network configuration and fallback state into a UI state,
 * exposes the admin lock flag, polls device status every five seconds, and runs video streaming
 * through WebRTCManager, publishing progress in streamingState. A stream can start in two ways.
 * The camera button or the ToggleStreaming event builds a WHIP target from the stored video
 * configuration. An SOS alert starts front-camera video once the device controller reports a
 * stream path. The start paths, the stop paths and the streaming callback registered in init all
 * share streamingRequested, activeWhipUrl and the SOS atomics, and the callback reports stream
 * outcomes back to the device controller.
 */
package com.callania.twentyfoulabs.ui.screens

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.device.M530DeviceController
import com.callania.twentyfoulabs.data.model.CameraFacing
import com.callania.twentyfoulabs.data.model.VideoConfiguration
import com.callania.twentyfoulabs.data.network.NetworkFallbackManager
import com.callania.twentyfoulabs.data.repository.AdminLockRepository
import com.callania.twentyfoulabs.data.repository.NetworkConfigRepository
import com.callania.twentyfoulabs.data.repository.VideoConfigRepository
import com.callania.twentyfoulabs.data.webrtc.WebRTCManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.json.JSONException
import org.webrtc.EglBase
import org.webrtc.VideoSink

@HiltViewModel
class MainViewModel @Inject constructor(
    repository: NetworkConfigRepository,
    networkFallbackManager: NetworkFallbackManager,
    private val adminLockRepository: AdminLockRepository,
    private val videoConfigRepository: VideoConfigRepository,
    private val webrtcManager: WebRTCManager,
    private val deviceController: M530DeviceController,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * Resolved on every access, not cached. On API 31 and later it asks VibratorManager for the
     * vibrator with id 1 and asserts it is non-null; older releases use the deprecated
     * single-vibrator service.
     */
    private val deviceVibrator: Vibrator
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = appContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.getVibrator(1)!!
        } else {
            @Suppress("DEPRECATION")
            appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

    private fun vibrateRecordingStarted() {
        // A single 150 ms pulse at default amplitude marks the start of recording, distinct from
        // the double pulse played on stop.
        deviceVibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    private fun vibrateRecordingStopped() {
        // Timings alternate off and on: wait 0 ms, buzz 150 ms, pause 100 ms, buzz 150 ms. A
        // repeat index of -1 plays the pattern once.
        deviceVibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 150, 100, 150), -1))
    }

    /**
     * True means this ViewModel started or is starting a stream, so callback events may update
     * streamingState. It is written in viewModelScope coroutines and read inside the WebRTCManager
     * callback methods, hence Volatile.
     */
    @Volatile
    private var streamingRequested = false
    /**
     * The WHIP address of the stream started here. It is reported through notifyVideoStarted once
     * the stream is up and cleared on stop or error.
     */
    private var activeWhipUrl: String? = null
    private var streamingCallback: WebRTCManager.StreamingCallback? = null

    /**
     * Success is emitted only after both the configuration flow and the fallback state have
     * produced a value; until then subscribers see Loading. Upstream stays collected for 5 s after
     * the last subscriber leaves, so a quick configuration change does not restart it.
     */
    val uiState: StateFlow<MainUiState> = combine(
        repository.configFlow,
        networkFallbackManager.fallbackState
    ) { config, fallbackState ->
        MainUiState.Success(config, fallbackState)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = MainUiState.Loading
    )

    /**
     * Starts as true, so the UI treats the app as locked until the repository's first lock state
     * arrives.
     */
    val isLocked: StateFlow<Boolean> = adminLockRepository.lockState
        .map { it.isLocked }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = true
        )

    private val _streamingState = MutableStateFlow<StreamingState>(StreamingState.Stopped)
    val streamingState: StateFlow<StreamingState> = _streamingState.asStateFlow()

    /** Ámbito en el hilo principal para aplicar los eventos del callback de streaming. */
    private val mainImmediateScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Replaced wholesale by refreshDeviceStatus; it is never patched field by field.
     */
    private val _deviceStatus = MutableStateFlow(DeviceStatus())
    val deviceStatus: StateFlow<DeviceStatus> = _deviceStatus.asStateFlow()

    /** Evita que varias pulsaciones generen varias alertas SOS a la vez. */
    private val sosGeneration = AtomicLong(0L)
    /**
     * Set when an SOS begins. It is cleared when the send fails, when video stops or errors, or
     * when the user stops video. While it is set, further SOS triggers are refused.
     */
    private val sosSessionActive = AtomicBoolean(false)
    /**
     * Guards only the send to the device controller. The result callback clears it, whether the
     * send succeeded or not.
     */
    private val sosInProgress = AtomicBoolean(false)

    /**
     * The callback must be registered with WebRTCManager before any start can happen. The status
     * loop then runs for the ViewModel's lifetime.
     */
    init {
        initializeStreamingCallback()
        startDeviceStatusLoop()
    }

    private fun startDeviceStatusLoop() {
        // Runs on IO and ends only when viewModelScope is cancelled.
        viewModelScope.launch(Dispatchers.IO) {
            var tick = 0
            while (true) {
                refreshDeviceStatus()
                // Tick 0 is skipped, so telemetry and GPS are first logged at tick 60, that is
                // after 60 × 5 s = 300 s, and every five minutes after that.
                if (tick > 0 && tick % 60 == 0) deviceController.logTelemetry()
                if (tick > 0 && tick % 60 == 0) deviceController.logGps()
                tick++
                delay(5_000)
            }
        }
    }

    /**
     * Builds a fresh snapshot from four controller queries. UI actions also call it so the screen
     * does not wait for the next 5 s poll.
     */
    fun refreshDeviceStatus() {
        _deviceStatus.value = DeviceStatus(
            telemetry = deviceController.telemetry(),
            info = deviceController.deviceInfo(),
            evidence = deviceController.evidenceSummary(),
            recentEvents = deviceController.recentEvents(limit = 8)
        )
    }

    /** Indica si hay una sesión SOS activa o conectando. */
    fun isSosSessionActive(): Boolean = sosSessionActive.get()

    fun triggerSosFromUi(onResult: ((Result<Int>) -> Unit)? = null) {
        // The session is claimed first, so a press while video from an earlier SOS is still live
        // is refused.
        if (!sosSessionActive.compareAndSet(false, true)) {
            Log.w(TAG, "SOS ya activo o conectando: no generar otra alerta")
            return
        }
        // If another send is still pending, the session claim just made is released, so the
        // rejection leaves no state behind.
        if (!sosInProgress.compareAndSet(false, true)) {
            sosSessionActive.set(false)
            Log.w(TAG, "SOS ya en proceso")
            return
        }
        // Each SOS takes a new generation, and stopVideoFromUi also bumps it, so late callbacks
        // from an abandoned SOS can tell they are stale. Example: an SOS takes 3, then the user
        // stops (now 4); onVideoTarget arrives carrying 3 and returns without streaming.
        val generation = sosGeneration.incrementAndGet()
        deviceController.triggerSosWithVideo(
            callback = { result ->
                sosInProgress.set(false)
                if (result.isSuccess) {
                    Log.i(TAG, "SOS registrado id=${result.getOrNull()}")
                } else {
                    Log.e(TAG, "Error enviando SOS", result.exceptionOrNull())
                    // The session is released only if no newer SOS or stop has happened since.
                    // Otherwise the failure belongs to an old alert and must not unlock the
                    // current one.
                    if (generation == sosGeneration.get()) {
                        sosSessionActive.set(false)
                    }
                }
                onResult?.invoke(result)
                refreshDeviceStatus()
            },
            onVideoTarget = { streamPath, whipUrl ->
                viewModelScope.launch {
                    try {
                        if (generation != sosGeneration.get()) return@launch
                        // Each require below throws IllegalArgumentException on a mismatch, which
                        // the catch turns into an Error state. Only plain http with a host and
                        // exactly /<path>/whip as the path is accepted.
                        val deviceWhipUrl = "${BackendConfig.MEDIAMTX_BASE_URL}/${streamPath.trim()}/whip"
                        val whipUri = URI(deviceWhipUrl)
                        require(whipUri.scheme == "http")
                        require(whipUri.host.isNullOrBlank().not())
                        require(whipUri.path == "/$streamPath/whip")
                        // A missing stored config falls back to defaults. Only the camera facing
                        // and the server host, port and stream name are overridden; the other
                        // stored settings are kept. URI.getPort returns -1 when the base URL has
                        // no port, which selects 80.
                        val current = videoConfigRepository.getConfig() ?: VideoConfiguration()
                        val frontConfig = current.copy(
                            camera = current.camera.copy(CameraFacing.FRONT, null),
                            webrtcServer = current.webrtcServer.copy(
                                serverUrl = whipUri.host,
                                serverPort = if (whipUri.port > 0) whipUri.port else 80,
                                streamName = streamPath
                            )
                        )
                        // Checked again because a stop or a new SOS can arrive while the
                        // configuration is being read.
                        if (generation != sosGeneration.get()) return@launch
                        Log.i(TAG, "Iniciando video SOS: $deviceWhipUrl")
                        // Set before the start so that onStreamStarted, which requires
                        // streamingRequested, accepts it and reports this address.
                        activeWhipUrl = deviceWhipUrl
                        streamingRequested = true
                        _streamingState.value = StreamingState.Connecting
                        webrtcManager.startStreaming(frontConfig)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error iniciando video SOS", e)
                        streamingRequested = false
                        _streamingState.value = StreamingState.Error(e.message ?: "Error iniciando video SOS")
                    }
                }
            }
        )
        // Refreshes right away so the UI reflects the trigger without waiting for the send result.
        refreshDeviceStatus()
    }

    fun capturePhotoFromUi(owner: LifecycleOwner) {
        // Status is refreshed in the controller's completion callback, so the capture shows up in
        // the evidence summary once it finishes.
        deviceController.capturePhoto(owner) { refreshDeviceStatus() }
    }

    /**
     * Returns whether push-to-talk started; status is refreshed either way.
     */
    fun startPttFromUi(): Boolean {
        val ok = deviceController.startPtt().isSuccess
        refreshDeviceStatus()
        return ok
    }

    fun stopPttFromUi() {
        deviceController.stopPtt()
        refreshDeviceStatus()
    }

    /**
     * The preview shares WebRTCManager's EGL context, and the sinks attached below receive its
     * frames.
     */
    fun previewEglContext(): EglBase.Context? = webrtcManager.previewEglContext()

    fun attachPreviewSink(sink: VideoSink) = webrtcManager.attachPreviewSink(sink)

    fun detachPreviewSink(sink: VideoSink) = webrtcManager.detachPreviewSink(sink)

    private fun initializeStreamingCallback() {
        streamingCallback = object : WebRTCManager.StreamingCallback {
            @Throws(JSONException::class)
            override fun onStreamStarted() {
                // Not requested here: the settings screen's test stream, left running. A start
                // that ends after a stop is already dropped by WebRTCManager's generation check.
                if (!streamingRequested) {
                    Log.w(TAG, "Ignoring onStreamStarted not requested here")
                    return
                }
                Log.e(TAG, "Stream started - updating state to Active")
                // The device controller is notified only when an address was recorded by one of
                // the start paths.
                activeWhipUrl?.let { deviceController.notifyVideoStarted(it) }
                    ?: Log.w(TAG, "Video iniciado sin dirección WHIP registrada")
                // The flag is checked again on the main thread because a stop can land between
                // this callback and the posted update. Active(600) shows a 600 s countdown until
                // onTimeRemaining reports values.
                mainImmediateScope.launch {
                    if (streamingRequested) {
                        _streamingState.value = StreamingState.Active(600)
                        vibrateRecordingStarted()
                    }
                }
            }

            override fun onStreamStopped() {
                Log.e(TAG, "Stream stopped - updating state to Stopped")
                // Clears every request flag and the SOS session, whoever started the stream, so
                // the next toggle starts rather than stops.
                deviceController.notifyVideoStopped()
                streamingRequested = false
                // However the video ended (toggle, auto-stop), a later SOS is not ignored.
                sosSessionActive.set(false)
                activeWhipUrl = null
                mainImmediateScope.launch {
                    _streamingState.value = StreamingState.Stopped
                    vibrateRecordingStopped()
                }
            }
            
            // Only two transitions happen: Connecting to Active on connect, and Active to
            // Connecting on loss. A disconnect while Connecting keeps Connecting, Stopped and
            // Error are left untouched, and events are ignored when no stream was requested here.
            override fun onConnectionChange(isConnected: Boolean) {
                Log.e(TAG, "Connection changed: $isConnected, current state: ${_streamingState.value}")
                mainImmediateScope.launch {
                    if (!streamingRequested) return@launch
                    _streamingState.value = when (_streamingState.value) {
                        is StreamingState.Connecting -> {
                            if (isConnected) {
                                Log.e(TAG, "Connection established, changing to Active")
                                StreamingState.Active(600)
                            } else {
                                // Mantenemos Connecting hasta que realmente llegue una conexión.
                                _streamingState.value
                            }
                        }
                        is StreamingState.Active -> {
                            if (!isConnected) {
                                Log.e(TAG, "Connection lost, changing to Connecting")
                                StreamingState.Connecting
                            } else {
                                _streamingState.value
                            }
                        }
                        else -> _streamingState.value
                    }
                }
            }
            
            // Unlike onStreamStopped, it calls stopStreaming itself to release camera and
            // connection, and it leaves Error rather than Stopped.
            override fun onError(error: String) {
                Log.e(TAG, "Streaming error: $error - forcing media cleanup")
                deviceController.notifyVideoError(error)
                streamingRequested = false
                sosSessionActive.set(false)
                activeWhipUrl = null
                webrtcManager.stopStreaming()
                mainImmediateScope.launch {
                    _streamingState.value = StreamingState.Error(error)
                }
            }
            
            // Only updates the countdown while Active, so a late tick cannot revive a stopped or
            // failed stream.
            override fun onTimeRemaining(seconds: Int) {
                mainImmediateScope.launch {
                    if (_streamingState.value is StreamingState.Active) {
                        _streamingState.value = StreamingState.Active(seconds)
                    }
                }
            }
        }
        
        // The field is assigned just above, so the assertion holds.
        webrtcManager.initialize(streamingCallback!!)
    }
    
    /**
     * RetryLoad and ImportConfigFromFile do nothing here. ToggleStreaming skips the lock check and
     * the debounce that triggerCameraButton applies.
     */
    fun onEvent(event: MainUiEvent) {
        when (event) {
            MainUiEvent.RetryLoad,
            MainUiEvent.ImportConfigFromFile -> Unit
            MainUiEvent.ToggleLock -> {
                viewModelScope.launch {
                    // Reads the current lock state and writes its inverse.
                    val currentState = adminLockRepository.isLocked()
                    adminLockRepository.setLockState(!currentState)
                }
            }
            MainUiEvent.ToggleStreaming -> {
                toggleStreaming()
            }
        }
    }
    
    /**
     * Wall-clock time in ms of the last accepted press; 0 lets the first press through.
     */
    private var lastButtonPressTime = 0L
    
    fun triggerCameraButton() {
        // Debounce: ignorar si se presionó hace menos de 1 segundo
        val currentTime = System.currentTimeMillis()
        // Rejected presses do not update the timestamp. Example: presses at 10 000 and 10 600 ms
        // differ by 600 < 1000, so the second is ignored; a press at 11 200 ms is accepted because
        // it is compared with 10 000.
        if (currentTime - lastButtonPressTime < BUTTON_DEBOUNCE_MS) {
            Log.e(TAG, "Boton presionado muy rapido, ignorando (debounce)")
            return
        }
        lastButtonPressTime = currentTime
        
        Log.e(TAG, "triggerCameraButton llamado")
        // The lock is checked after the debounce, so a press while locked still uses up the 1 s
        // window.
        viewModelScope.launch {
            val isLocked = adminLockRepository.isLocked()
            Log.e(TAG, "isLocked: $isLocked")
            if (isLocked) {
                Log.e(TAG, "App bloqueada - boton camara ignorado")
                return@launch
            }
            Log.e(TAG, "App desbloqueada - llamando a toggleStreaming")
            toggleStreaming()
        }
    }
    
    private fun toggleStreaming() {
        Log.e(TAG, "toggleStreaming llamado, requested=$streamingRequested, estado=${_streamingState.value}")
        viewModelScope.launch {
            // The decision uses streamingRequested rather than streamingState, so a stream still
            // Connecting is stopped. activeWhipUrl and the SOS session flag are left for
            // onStreamStopped to clear.
            if (streamingRequested) {
                Log.e(TAG, "F5 STOP solicitado - liberando camara/WebRTC")
                streamingRequested = false
                webrtcManager.stopStreaming()
                _streamingState.value = StreamingState.Stopped
                return@launch
            }

            val storedConfig = videoConfigRepository.getConfig()
            val config = if (storedConfig == null) {
                // Defaults are saved so the next start reads the same values.
                VideoConfiguration().also { videoConfigRepository.saveConfig(it) }
            } else if (storedConfig.webrtcServer.serverUrl == "") {
                val migratedConfig = storedConfig.copy(
                    webrtcServer = storedConfig.webrtcServer.copy(
                        serverUrl = "",
                        serverPort = BackendConfig.MEDIAMTX_WEBRTC_PORT
                    )
                )
                videoConfigRepository.saveConfig(migratedConfig)
                migratedConfig
            } else {
                storedConfig
            }

            val server = config.webrtcServer
            if (server.serverUrl == "") {
                _streamingState.value = StreamingState.Error(
                    "La configuración guardada utiliza el servidor anterior. Actualiza la configuración de video."
                )
                return@launch
            }
            // Requires a non-blank host, a port in 1..65535 and a non-blank stream name. A port of
            // 0 or 70000 produces an Error and no start.
            if (!(server.serverUrl.isNotBlank() && server.serverPort in 1..65535 && server.streamName.isNotBlank())) {
                _streamingState.value = StreamingState.Error(
                    "La configuración del servidor de video no es válida."
                )
                return@launch
            }

            val normalWhipUrl = "http://${server.serverUrl}:${server.serverPort}/" +
                "${server.streamName.trim()}/whip"
            Log.i(TAG, "F5 START solicitado: $normalWhipUrl")
            activeWhipUrl = normalWhipUrl
            streamingRequested = true
            _streamingState.value = StreamingState.Connecting
            // On a synchronous throw the flag is reset and stopStreaming releases anything partly
            // started before Error is shown.
            try {
                webrtcManager.startStreaming(config)
            } catch (e: Exception) {
                Log.e(TAG, "Error iniciando streaming", e)
                streamingRequested = false
                webrtcManager.stopStreaming()
                _streamingState.value = StreamingState.Error(e.message ?: "Error iniciando streaming")
            }
        }
    }

    /**
     * Bumping the generation stops a pending SOS onVideoTarget from starting video after this
     * stop. streamingState is not set here; the stream callbacks update it.
     */
    fun stopVideoFromUi() {
        Log.i(TAG, "DETENER solicitado (pantalla o F7)")
        sosSessionActive.set(false)
        sosGeneration.incrementAndGet()
        streamingRequested = false
        webrtcManager.stopStreaming()
    }

    /**
     * Releases the WebRTC and device resources once the ViewModel is cleared; viewModelScope
     * cancellation ends the status loop.
     */
    override fun onCleared() {
        super.onCleared()
        webrtcManager.release()
        deviceController.release()
    }

    private companion object {
        /**
         * Minimum gap between accepted camera-button presses.
         */
        const val BUTTON_DEBOUNCE_MS = 1000L
        const val TAG = "MainViewModel"
    }
}
