/*
 * Publishes the device camera and microphone to a media server over WebRTC, with the SDP offer
 * posted through a SignalingClient and its answer applied as the remote description. initialize
 * must run first, because it builds the shared EglBase and PeerConnectionFactory that every stream
 * is created from. startStreaming, stopStreaming and release each bump a generation counter and
 * then queue their work on a background scope under one mutex, so a queued job that has been
 * overtaken by a later call does nothing. Once a stream is running, the camera's first frame
 * triggers the offer, and from then on SDP and ICE callbacks drive the exchange. A preview sink is
 * shared with the UI under its own lock.
 */
package com.callania.twentyfoulabs.data.webrtc

import android.content.Context
import android.util.Log
import com.callania.twentyfoulabs.data.model.CameraFacing
import com.callania.twentyfoulabs.data.model.VideoConfiguration
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * One instance holds the factory for its whole life and at most one live stream, which is torn
 * down before a new one is built.
 */
@Singleton
class WebRTCManager @Inject constructor(
    private val context: Context
) {
    /**
     * SupervisorJob keeps one failed launch, such as a start that throws, from cancelling the
     * other coroutines on this scope, including the auto-stop timer.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Created by initialize and disposed only by release. A stream cannot be built while it is
     * null, because createPeerConnection yields null and startCameraCapture reports an error.
     */
    private var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * These per-stream fields are filled during startStreaming and reset to null by cleanupStream,
     * always while streamMutex is held.
     */
    private var peerConnection: PeerConnection? = null
    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    private var cameraVideoCapturer: CameraVideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * The same EGL context backs the encoder and decoder factories, the camera
     * SurfaceTextureHelper and, through previewEglContext, the caller's preview renderer.
     */
    private var eglBase: EglBase? = null
    private var signalingClient: SignalingClient? = null
    private var callback: StreamingCallback? = null
    private var autoStopJob: Job? = null
    /**
     * Serialises the bodies of start, stop and release, so teardown and setup of native objects
     * never interleave.
     */
    private val streamMutex = Mutex()
    /**
     * Each start, stop and release increments this counter before its job waits for the lock, and
     * the job acts only if its number is still the latest. Example: start takes 1 and stop takes 2
     * before start gets the lock, so the start job sees 1 ≠ 2 and returns, and the stop job does
     * the cleanup.
     */
    private val streamGeneration = AtomicLong(0)
    /**
     * Holds the generation of the stream that passed validation, and -1 after cleanup. It is
     * volatile because the camera's first-frame callback reads it off the coroutine.
     */
    @Volatile
    private var activeGeneration = -1L
    /**
     * Set once by release and never reset, so every later startStreaming returns immediately.
     */
    @Volatile
    private var releasing = false
    /**
     * Guards previewSink and the swaps of localVideoTrack between UI calls to attach/detach and
     * the stream coroutine.
     */
    private val previewLock = Any()
    private var previewSink: VideoSink? = null

    /**
     * Returns null before initialize and after release.
     */
    fun previewEglContext(): EglBase.Context? = eglBase?.eglBaseContext

    /**
     * Only one sink is kept, so a new one replaces the old one on the track. With no track yet,
     * the sink is stored and later added by startCameraCapture when it creates the track.
     */
    fun attachPreviewSink(sink: VideoSink) {
        synchronized(previewLock) {
            previewSink?.let { old -> localVideoTrack?.removeSink(old) }
            previewSink = sink
            localVideoTrack?.addSink(sink)
        }
    }

    fun detachPreviewSink(sink: VideoSink) {
        synchronized(previewLock) {
            // Compares identity, so a late detach from an old view cannot remove a sink that a
            // newer view attached.
            if (previewSink === sink) {
                localVideoTrack?.removeSink(sink)
                previewSink = null
            }
        }
    }

    /**
     * Its methods are called from background coroutines and from WebRTC, SDP and camera event
     * callbacks, so implementations must do their own thread switching.
     */
    interface StreamingCallback {
        @Throws(JSONException::class)
        fun onStreamStarted()
        fun onStreamStopped()
        fun onError(error: String)
        fun onTimeRemaining(seconds: Int)
        fun onConnectionChange(isConnected: Boolean)
    }

    /**
     * Stores the callback before building the factory, so errors reported by later stream setup
     * have a receiver.
     */
    fun initialize(callback: StreamingCallback) {
        this.callback = callback
        initPeerConnectionFactory()
        Log.e(TAG, "WebRTCManager initialized")
    }

    private fun initPeerConnectionFactory() {
        eglBase = EglBase.create()

        val initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context)
            .setEnableInternalTracer(false)
            .createInitializationOptions()
        // Process-wide native initialisation, which must precede PeerConnectionFactory.builder().
        PeerConnectionFactory.initialize(initializationOptions)

        // Both codec factories take the EGL context, which is why eglBase is created first.
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoDecoderFactory(VideoDecoderFactory(eglBase!!.eglBaseContext))
            .setVideoEncoderFactory(VideoEncoderFactory(eglBase!!.eglBaseContext))
            .setOptions(PeerConnectionFactory.Options())
            .createPeerConnectionFactory()

        Log.e(TAG, "PeerConnectionFactory initialized")
    }

    /**
     * Result of testConnection: either Success or an Error carrying a user-facing message.
     */
    sealed class ConnectionResult {
        data object Success : ConnectionResult()
        data class Error(val message: String) : ConnectionResult()
    }

    /**
     * Checks only that the server root answers over plain HTTP. The stream name is checked for
     * blankness but never requested. Blank host or stream name returns an Error before any network
     * call.
     */
    suspend fun testConnection(config: VideoConfiguration): ConnectionResult {
        val webrtcConfig = config.webrtcServer

        if (webrtcConfig.serverUrl.isBlank()) {
            Log.e(TAG, "Server URL is blank")
            return ConnectionResult.Error("URL del servidor está vacía")
        }
        if (webrtcConfig.streamName.isBlank()) {
            Log.e(TAG, "Stream name is blank")
            return ConnectionResult.Error("Nombre del stream está vacío")
        }

        return try {
            // Test basic HTTP connectivity to MediaMTX
            val serverRootUrl = "http://${webrtcConfig.serverUrl}:${webrtcConfig.serverPort}/"
            val url = URL(serverRootUrl)

            Log.e(TAG, "Testing connection to: $url")
            Log.e(TAG, "Stream will be: ${webrtcConfig.streamName}")

            // Simple connectivity check
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Both timeouts are 10 s. Going over either one throws SocketTimeoutException, which
            // is caught below.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // Add Basic Auth header for WHIP protected endpoints
            val credentials = "${webrtcConfig.username}:${webrtcConfig.password}"
            // Formats the credentials as HTTP Basic: "user:password" encoded as Base64 and sent
            // with the probe.
            val encodedCredentials = Base64.getEncoder().encodeToString(credentials.toByteArray())
            connection.setRequestProperty("Authorization", "Basic $encodedCredentials")

            // Released whether the server answers or the read fails.
            val (responseCode, responseMessage) = try {
                // Reading responseCode performs the request. The finally block disconnects even
                // when that read throws, and the exception then reaches the catches below.
                connection.responseCode to connection.responseMessage
            } finally {
                connection.disconnect()
            }
            Log.e(TAG, "Response code: $responseCode, message: $responseMessage")

            // Any 2xx, 404 or 500 counts as Success, and 401 gives the credentials message. Any
            // other code is reported with its text, for example 403 gives "Error del servidor: 403
            // Forbidden".
            when {
                responseCode in 200..299 -> ConnectionResult.Success
                responseCode == 401 -> {
                    ConnectionResult.Error("Autenticación fallida (401) - Verifica usuario/contraseña")
                }
                responseCode == 404 -> {
                    ConnectionResult.Success
                }
                responseCode == 500 -> {
                    ConnectionResult.Success
                }
                else -> ConnectionResult.Error("Error del servidor: $responseCode $responseMessage")
            }
        } catch (e: UnknownHostException) {
            Log.e(TAG, "Unknown host", e)
            ConnectionResult.Error("Servidor no encontrado - Verifica la IP: ${webrtcConfig.serverUrl}")
        } catch (e: ConnectException) {
            Log.e(TAG, "Connection refused", e)
            ConnectionResult.Error("Conexión rechazada - Verifica que MediaMTX esté corriendo en puerto ${webrtcConfig.serverPort}")
        } catch (e: SocketTimeoutException) {
            Log.e(TAG, "Timeout", e)
            ConnectionResult.Error("Tiempo de espera agotado - Servidor no responde")
        } catch (e: Exception) {
            Log.e(TAG, "Connection test failed", e)
            ConnectionResult.Error("No se puede conectar: ${e.javaClass.simpleName}")
        }
    }

    /**
     * Returns at once, and setup runs on the IO scope. The generation is taken synchronously, so a
     * stop called right after this one overtakes it.
     */
    fun startStreaming(config: VideoConfiguration) {
        if (releasing) return
        val generation = streamGeneration.incrementAndGet()
        scope.launch {
            streamMutex.withLock {
                // Checked again after waiting for the lock, since release or a newer call may have
                // come in meanwhile.
                if (releasing || generation != streamGeneration.get()) return@withLock
                try {
                    // Removes any previous stream first, so no more than one camera and one peer
                    // connection exist at a time.
                    cleanupStream()
                    // Checked again because counter increments happen outside the lock, so a newer
                    // call can arrive while cleanup runs.
                    if (releasing || generation != streamGeneration.get()) return@withLock

                    val webrtcConfig = config.webrtcServer
                    // A blank host is reported without setting activeGeneration, so no first-frame
                    // offer can fire for this attempt.
                    if (webrtcConfig.serverUrl.isBlank()) {
                        callback?.onError("URL del servidor está vacía")
                        return@withLock
                    }
                    // Set before the camera starts so that onFirstFrameAvailable recognises this
                    // stream as current.
                    activeGeneration = generation

                    val serverUrl = "http://${webrtcConfig.serverUrl}:${webrtcConfig.serverPort}"
                    Log.i(TAG, "Starting streaming to: $serverUrl/${webrtcConfig.streamName}/whip")

                    // A fresh client per stream, assigned before the peer connection exists so
                    // that the ICE and offer callbacks find it.
                    val freshClient = SignalingClient(
                        serverUrl = serverUrl,
                        streamName = webrtcConfig.streamName,
                        username = webrtcConfig.username,
                        password = webrtcConfig.password
                    )
                    signalingClient = freshClient

                    createPeerConnection(config)
                    // If this start was overtaken in the middle of setup, it tears down its own
                    // partial objects before leaving the lock.
                    if (generation != streamGeneration.get()) { cleanupStream(); return@withLock }

                    startCameraCapture(config)
                    if (generation != streamGeneration.get()) { cleanupStream(); return@withLock }

                    // The timer starts only for a positive value. Zero or less means no automatic
                    // stop.
                    if (config.video.autoStopTimeSeconds > 0) {
                        startAutoStopTimer(config.video.autoStopTimeSeconds)
                    }

                    // The final check keeps a start that was overtaken from reporting success.
                    if (generation == streamGeneration.get()) {
                        callback?.onStreamStarted()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error starting streaming", e)
                    cleanupStream()
                    if (generation == streamGeneration.get()) {
                        callback?.onError("Error al iniciar streaming: ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Maps each configured ICE server, and sets username and credential only when they are
     * non-null.
     */
    private fun createPeerConnection(config: VideoConfiguration) {
        val iceServers = config.webrtcServer.iceServers.map { iceConfig ->
            PeerConnection.IceServer.builder(iceConfig.url).apply {
                iceConfig.username?.let { setUsername(it) }
                iceConfig.credential?.let { setPassword(it) }
            }.createIceServer()
        }

        val rtcConfig = PeerConnection.RTCConfiguration(iceServers).apply {
            // ALL allows host, server-reflexive and relay candidates.
            iceTransportsType = PeerConnection.IceTransportsType.ALL
        }

        val observer = object : PeerConnection.Observer {
            override fun onSignalingChange(state: PeerConnection.SignalingState) {
                Log.e(TAG, "Signaling state: $state")
            }

            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
                Log.e(TAG, "ICE connection state: $state")
                // Only CONNECTED and COMPLETED count as connected. Every other state, such as
                // CHECKING, DISCONNECTED or FAILED, reports false, so the callback may receive
                // false several times in a row.
                val isConnected = (state == PeerConnection.IceConnectionState.CONNECTED ||
                                  state == PeerConnection.IceConnectionState.COMPLETED)
                callback?.onConnectionChange(isConnected)
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {
                Log.e(TAG, "ICE connection receiving: $receiving")
            }

            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
                Log.e(TAG, "ICE gathering state: $state")
            }

            override fun onIceCandidate(candidate: IceCandidate?) {
                Log.e(TAG, "ICE candidate gathered")
                // Trickles each local candidate through whichever signalingClient is current.
                // After cleanup the field is null, and late candidates are dropped.
                candidate?.let { signalingClient?.sendIceCandidate(it) }
            }

            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
                Log.e(TAG, "ICE candidates removed")
            }

            override fun onAddStream(stream: MediaStream?) {
                Log.e(TAG, "Remote stream added: ${stream?.id}")
            }

            override fun onRemoveStream(stream: MediaStream?) {
                Log.e(TAG, "Remote stream removed: ${stream?.id}")
            }

            override fun onDataChannel(channel: DataChannel?) {
                Log.e(TAG, "Data channel created: ${channel?.label()}")
            }

            override fun onRenegotiationNeeded() {
                Log.e(TAG, "Renegotiation needed")
            }
        }

        // Yields null if the factory was already released. Later addTrack and createOffer calls
        // then do nothing because of the safe calls, except for the audio check.
        peerConnection = peerConnectionFactory?.createPeerConnection(rtcConfig, observer)
        Log.e(TAG, "PeerConnection created")
    }

    /**
     * Order matters here: helper, capturer, capturer.initialize, tracks, then startCapture. Each
     * early return reports its failure through the callback rather than by throwing.
     */
    private fun startCameraCapture(config: VideoConfiguration) {
        // Verificar que PeerConnectionFactory esté inicializado
        if (peerConnectionFactory == null) {
            Log.e(TAG, "PeerConnectionFactory is null, cannot start camera")
            callback?.onError("Error: PeerConnectionFactory no inicializado")
            return
        }

        // Verificar que EglBase esté inicializado
        if (eglBase == null) {
            Log.e(TAG, "EglBase is null, cannot start camera")
            callback?.onError("Error: EglBase no inicializado")
            return
        }

        // Create SurfaceTextureHelper
        surfaceTextureHelper = SurfaceTextureHelper.create("CameraThread", eglBase!!.eglBaseContext)

        // Pick the camera matching the configured facing
        val cameraEnumerator = Camera1Enumerator()
        val deviceNames = cameraEnumerator.deviceNames

        Log.e(TAG, "Available cameras: ${deviceNames.joinToString()}")

        // FRONT takes the first front-facing device, BACK the first that is not front-facing, and
        // any other value the first listed. For example, with ["0","1"] where "1" is front-facing,
        // FRONT gives "1" and BACK gives "0".
        val deviceName = when (config.camera.cameraFacing) {
            CameraFacing.FRONT -> deviceNames.firstOrNull { cameraEnumerator.isFrontFacing(it) }
            CameraFacing.BACK -> deviceNames.firstOrNull { !cameraEnumerator.isFrontFacing(it) }
            else -> deviceNames.firstOrNull()
        }

        if (deviceName == null) {
            callback?.onError("No se encontró cámara con facing: ${config.camera.cameraFacing}")
            return
        }

        Log.e(TAG, "Using camera: $deviceName")

        // false marks the source as a camera, not a screencast.
        videoSource = peerConnectionFactory!!.createVideoSource(false)

        if (videoSource == null) {
            Log.e(TAG, "Failed to create video source")
            callback?.onError("Error: No se pudo crear el video source")
            return
        }

        cameraVideoCapturer = cameraEnumerator.createCapturer(deviceName, object : CameraVideoCapturer.CameraEventsHandler {
            override fun onCameraError(errorDescription: String?) {
                Log.e(TAG, "Camera error: $errorDescription")
                callback?.onError("Error de cámara: $errorDescription")
            }

            override fun onCameraDisconnected() {
                Log.w(TAG, "Camera disconnected")
            }

            override fun onCameraFreezed(errorDescription: String?) {
                Log.e(TAG, "Camera frozen: $errorDescription")
                callback?.onError("Cámara congelada: $errorDescription")
            }

            override fun onCameraOpening(cameraName: String?) {
                Log.e(TAG, "Camera opening: $cameraName")
            }

            // The offer is created only after frames flow, which is after both tracks were added
            // to the peer connection.
            override fun onFirstFrameAvailable() {
                Log.e(TAG, "First frame available - Creating SDP offer")
                // Skips the offer if this capturer's stream was overtaken or release has begun.
                if (activeGeneration == streamGeneration.get() && !releasing) {
                    createOffer()
                }
            }

            override fun onCameraClosed() {
                Log.e(TAG, "Camera closed")
            }
        })

        if (cameraVideoCapturer == null) {
            callback?.onError("No se pudo crear el capturer de cámara")
            return
        }

        // The capturer pushes frames into the video source through this observer.
        val capturerObserver = videoSource!!.capturerObserver

        if (capturerObserver == null) {
            Log.e(TAG, "CapturerObserver is null")
            callback?.onError("Error: CapturerObserver no disponible")
            return
        }

        // initialize must precede startCapture and binds the capturer to the helper's thread.
        cameraVideoCapturer?.initialize(surfaceTextureHelper, context, capturerObserver)

        // Create video track
        synchronized(previewLock) {
            localVideoTrack = peerConnectionFactory!!.createVideoTrack("video", videoSource)
            previewSink?.let { localVideoTrack?.addSink(it) }
        }
        // Both tracks use stream id "stream", so the remote side sees them as one media stream.
        peerConnection?.addTrack(localVideoTrack!!, listOf("stream"))

        // Create audio source and track
        val audioConstraints = MediaConstraints()
        audioSource = peerConnectionFactory!!.createAudioSource(audioConstraints)
        localAudioTrack = peerConnectionFactory!!.createAudioTrack("audio", audioSource)
        localAudioTrack!!.setEnabled(true)
        val audioSender = peerConnection?.addTrack(localAudioTrack!!, listOf("stream"))
        // Throws IllegalStateException when the audio sender could not be added, for example when
        // peerConnection is null. startStreaming catches it and cleans up.
        check(audioSender != null) { "No se pudo agregar la pista de audio a WebRTC" }
        Log.i(TAG, "Audio SOS: pista de micrófono agregada a WebRTC")

        // Start capturing
        cameraVideoCapturer?.startCapture(
            config.video.resolution.width,
            config.video.resolution.height,
            config.video.frameRate
        )

        Log.e(TAG, "Video track created: ${config.video.resolution.label} @ ${config.video.frameRate}fps")
    }

    /**
     * Chain of steps: createOffer, then setLocalDescription, then publish over WHIP, then the
     * server's answer, then setRemoteDescription. A failure at any step reaches callback.onError.
     */
    private fun createOffer() {
        val constraints = MediaConstraints().apply {
            // Both receive flags are false, because this side only sends.
            mandatory.addAll(listOf(
                MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"),
                MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false")
            ))
        }

        val sdpObserver = object : SdpObserver {
            override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                sessionDescription?.let {
                    val sdp = it.description
                    Log.e(TAG, "SDP Offer created (first 200 chars): ${sdp.take(200)}")

                    // Set local description
                    peerConnection?.setLocalDescription(object : SdpObserver {
                        // setLocalDescription reports only through the set callbacks, so
                        // onCreateSuccess is left empty.
                        override fun onCreateSuccess(description: SessionDescription?) {}
                        override fun onSetSuccess() {
                            Log.e(TAG, "Local description set")
                            // Send offer via WHIP
                            signalingClient?.publish(sdp, object : SignalingClient.SignalingCallback {
                                // Despite its name, this receives the server's answer SDP.
                                override fun onOfferReceived(answerSdp: String) {
                                    Log.e(TAG, "SDP Answer received from server")
                                    setRemoteDescription(answerSdp)
                                }

                                override fun onError(error: String) {
                                    Log.e(TAG, "WHIP error: $error")
                                    callback?.onError("Error WHIP: $error")
                                }
                            })
                        }
                        override fun onCreateFailure(error: String?) {
                            Log.e(TAG, "Failed to set local description: $error")
                            callback?.onError("Error al setear descripción local: $error")
                        }
                        override fun onSetFailure(error: String?) {
                            Log.e(TAG, "Failed to set local description: $error")
                            callback?.onError("Error al setear descripción local: $error")
                        }
                    }, it)
                }
            }

            override fun onSetSuccess() {}

            override fun onCreateFailure(error: String?) {
                Log.e(TAG, "Failed to create offer: $error")
                callback?.onError("Error al crear oferta: $error")
            }

            override fun onSetFailure(error: String?) {
                Log.e(TAG, "Failed to set offer: $error")
                callback?.onError("Error al setear oferta: $error")
            }
        }

        peerConnection?.createOffer(sdpObserver, constraints)
    }

    /**
     * Wraps the server text as an ANSWER. Once it is set, the connection outcome shows up through
     * onIceConnectionChange.
     */
    private fun setRemoteDescription(sdp: String) {
        val sessionDescription = SessionDescription(SessionDescription.Type.ANSWER, sdp)
        peerConnection?.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(description: SessionDescription?) {}
            override fun onSetSuccess() {
                Log.e(TAG, "Remote description set successfully")
            }
            override fun onCreateFailure(error: String?) {}
            override fun onSetFailure(error: String?) {
                Log.e(TAG, "Failed to set remote description: $error")
                callback?.onError("Error al setear descripción remota: $error")
            }
        }, sessionDescription)
    }

    // Only called from inside scope.launch after streamMutex.withLock — no additional locking needed.
    private fun startAutoStopTimer(seconds: Int) {
        // Cancels any earlier countdown, so only one timer runs.
        autoStopJob?.cancel()
        autoStopJob = scope.launch {
            // Example with seconds=3: it calls onTimeRemaining with 3, 2 and 1, one second apart,
            // then stops after about 3 s. The value 0 is never sent.
            var remaining = seconds
            while (remaining > 0) {
                callback?.onTimeRemaining(remaining)
                delay(1000)
                remaining--
            }
            Log.e(TAG, "Auto-stop timer reached, stopping stream")
            // Goes through stopStreaming rather than cleanupStream, so the stop gets a generation
            // and waits for the mutex like any other call.
            stopStreaming()
        }
    }

    /**
     * The caller must hold streamMutex. Each step is wrapped in runCatching so one failing dispose
     * does not skip the rest. Fields are nulled, so a second call does nothing.
     */
    private fun cleanupStream() {
        // Reset first, so a first-frame callback still pending cannot start an offer for a stream
        // being torn down.
        activeGeneration = -1L
        autoStopJob?.cancel()
        autoStopJob = null
        // 1. Stop capture and dispose capturer — releases the camera.
        val capturer = cameraVideoCapturer
        cameraVideoCapturer = null
        runCatching { capturer?.stopCapture() }.onFailure { Log.e(TAG, "stopCapture failed", it) }
        runCatching { capturer?.dispose() }.onFailure { Log.e(TAG, "capturer dispose failed", it) }
        // 2. Dispose video track (not just remove sink) — releases native VideoTrack memory.
        synchronized(previewLock) {
            // Removes the preview sink but keeps previewSink set, so the next stream's track gets
            // it back.
            previewSink?.let { runCatching { localVideoTrack?.removeSink(it) } }
            runCatching { localVideoTrack?.dispose() }
            localVideoTrack = null
        }
        // 3. Disable audio track before disposing.
        runCatching { localAudioTrack?.setEnabled(false) }
        // 4. Close and dispose PeerConnection.
        runCatching { peerConnection?.close() }
        runCatching { peerConnection?.dispose() }
        peerConnection = null
        // 5. Dispose audio track and source.
        runCatching { localAudioTrack?.dispose() }
        localAudioTrack = null
        runCatching { audioSource?.dispose() }
        audioSource = null
        // 6. Dispose video source.
        runCatching { videoSource?.dispose() }
        videoSource = null
        // 7. Dispose SurfaceTextureHelper.
        runCatching { surfaceTextureHelper?.dispose() }
        surfaceTextureHelper = null
        // 8. Close signaling client.
        runCatching { signalingClient?.close() }
        signalingClient = null
    }

    /**
     * Any start still queued now aborts. If stop is called twice quickly, for example as
     * generations 5 and 6, only job 6 cleans up and fires onStreamStopped once.
     */
    fun stopStreaming() {
        val generation = streamGeneration.incrementAndGet()
        scope.launch {
            streamMutex.withLock {
                if (generation == streamGeneration.get()) {
                    Log.i(TAG, "Stopping streaming generation=$generation")
                    cleanupStream()
                    callback?.onStreamStopped()
                }
            }
        }
    }

    /**
     * releasing is set first so new starts return at once. This job skips the generation check and
     * always runs. The factory and EGL are freed only after the stream objects built from them.
     * Because releasing stays true, even a second initialize cannot start streaming again.
     */
    fun release() {
        releasing = true
        streamGeneration.incrementAndGet()
        scope.launch {
            streamMutex.withLock {
                cleanupStream()
                runCatching { peerConnectionFactory?.dispose() }
                peerConnectionFactory = null
                runCatching { eglBase?.release() }
                eglBase = null
                // Cleared last so no further events reach the old receiver.
                callback = null
            }
        }
    }

    companion object {
        private const val TAG = "WebRTCManager"
    }
}
