/*
 * Carries push-to-talk audio over WebRTC with one outgoing publisher peer (WHIP) and one incoming
 * peer per remote user (WHEP). Each peer is negotiated by POSTing a local SDP offer over HTTP and
 * applying the returned answer. The Location header of each exchange becomes a session URL, which
 * is sent a DELETE when that peer is closed. initialize must run first: it sets audio routing and
 * builds the factory that every peer creation needs. setTransmitEnabled makes the link half-duplex
 * by enabling the local track while muting all receiver audio, and release tears everything down
 * and cancels the coroutine scope.
 */
package com.callania.twentyfoulabs.data.ptt

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.callania.twentyfoulabs.data.backend.BackendConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Injected as a single instance, so the publisher, the receiver map and the factory are shared by
 * every caller.
 */
@Singleton
class PttAudioClient @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Callbacks run on background threads, either in IO coroutines or inside WebRTC observer
     * callbacks, never deliberately on the main thread.
     */
    interface Listener {
        fun onPublisherReady()
        fun onReceiverReady(userId: Long)
        /**
         * Fired by closeReceiver, including when WHEP retries run out.
         */
        fun onReceiverClosed(userId: Long)
        /**
         * Receives the same text that reportError logs.
         */
        fun onError(message: String)
    }

    companion object {
        private const val TAG = "PttAudioClient"
        private val MEDIA_BASE_URL = BackendConfig.MEDIAMTX_BASE_URL
        /**
         * With 15 attempts and 120 ms between them, the fixed waits total 14 × 120 = 1680 ms, plus
         * however long each failed POST takes.
         */
        private const val MAX_WHEP_RETRIES = 15
        private const val WHEP_RETRY_DELAY_MS = 120L
        private const val STUN_URL = "stun:stun.l.google.com:19302"
    }

    /**
     * Replaced on every initialize call and cleared by release.
     */
    private var listener: Listener? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the other sessions' coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var factory: PeerConnectionFactory? = null
    private var publisherPeer: PeerConnection? = null
    private var localAudioTrack: AudioTrack? = null
    private var audioSource: AudioSource? = null
    /**
     * Session URL from the WHIP answer; closePublisher sends it a DELETE and then clears it.
     */
    private var publisherSessionUrl: String? = null

    /**
     * Keyed by remote user id; connectReceiver, closeReceiver and stopAll reach it from different
     * threads.
     */
    private val receivers = ConcurrentHashMap<Long, ReceiverSession>()

    /**
     * Read by remote-track callbacks on WebRTC threads to decide whether a newly arrived track
     * starts muted.
     */
    @Volatile
    private var transmitting = false

    @Volatile
    private var initialized = false

    /**
     * sessionUrl stays null until the WHEP answer arrives, so closing the receiver earlier skips
     * the DELETE.
     */
    private data class ReceiverSession(
        val peerConnection: PeerConnection,
        var sessionUrl: String? = null
    )

    private data class SdpResponse(
        val answer: String,
        val sessionUrl: String?
    )

    /**
     * Repeated calls only swap the listener; the factory and audio routing from the first call are
     * kept.
     */
    fun initialize(listener: Listener) {
        this.listener = listener
        if (initialized) return

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = true
        Log.i(
            TAG,
            "PTT audio routing: mode=${audioManager.mode} speaker=${audioManager.isSpeakerphoneOn}"
        )

        val options = PeerConnectionFactory.InitializationOptions.builder(context)
            .setEnableInternalTracer(false)
            .createInitializationOptions()
        /**
         * The static initialize has to run before the builder can create a factory.
         */
        PeerConnectionFactory.initialize(options)
        factory = PeerConnectionFactory.builder()
            .setOptions(PeerConnectionFactory.Options())
            .createPeerConnectionFactory()
        initialized = true
        Log.i(TAG, "PTT WebRTC inicializado")
    }

    /**
     * Calling this again replaces any running publisher, because closePublisher runs first inside
     * the coroutine.
     */
    fun startPublisher(userId: Long, whipUrl: String? = null) {
        scope.launch {
            try {
                // This also calls setTransmitEnabled(false), so receivers are unmuted while the
                // publisher is rebuilt.
                closePublisher()
                val label = "TX-$userId"
                val pc = createPeerConnection(label, null)
                publisherPeer = pc

                val audioConstraints = MediaConstraints()
                audioSource = factory?.createAudioSource(audioConstraints)
                // If initialize was never called, factory is null and this throws; the outer catch
                // reports it.
                val source = audioSource ?: error("No se pudo crear AudioSource")
                localAudioTrack = factory?.createAudioTrack("ptt_audio_$userId", source)
                val track = localAudioTrack ?: error("No se pudo crear AudioTrack")
                // The track starts disabled, so no audio is sent until setTransmitEnabled(true).
                track.setEnabled(false)
                transmitting = false
                pc.addTrack(track, listOf("ptt"))

                val endpoint = normalizeMediaUrl(whipUrl, "ptt/u/$userId/whip")
                // The offer is send-only. The callback fires on a WebRTC thread, so the blocking
                // POST is moved back onto the IO scope.
                createOffer(peerConnection = pc, receiveAudio = false) { offer ->
                    scope.launch {
                        try {
                            val response = postSdp(endpoint, offer.description)
                            // Stored before the answer is applied, so a later closePublisher can
                            // DELETE the session even if applying the answer fails.
                            publisherSessionUrl = response.sessionUrl
                            setRemoteAnswer(pc, response.answer) {
                                Log.i(TAG, "WHIP publisher conectado user=$userId")
                                listener?.onPublisherReady()
                            }
                        } catch (t: Throwable) {
                            reportError("WHIP publisher: ${t.message}", t)
                        }
                    }
                }
            } catch (t: Throwable) {
                reportError("Error iniciando publisher PTT: ${t.message}", t)
            }
        }
    }

    fun connectReceiver(userId: Long, whepUrl: String? = null) {
        // This is only a quick return; the putIfAbsent below decides which of two racing calls
        // wins.
        if (receivers.containsKey(userId)) {
            Log.d(TAG, "WHEP user=$userId ya existe")
            return
        }

        scope.launch {
            try {
                // Runs when remote audio appears. The track takes the opposite of the current
                // transmitting flag, so a track that arrives mid-transmission starts muted.
                val pc = createPeerConnection("RX-$userId") { track ->
                    Log.i(TAG, "RX-$userId AudioTrack recibido id=${track.id()} state=${track.state()} transmitting=$transmitting")
                    track.setEnabled(!transmitting)
                    Log.i(TAG, "RX-$userId AudioTrack enabled=${track.enabled()}")
                }
                val session = ReceiverSession(pc)
                // A second call for the same user that got here first keeps its session.
                if (receivers.putIfAbsent(userId, session) != null) {
                    runCatching { pc.close(); pc.dispose() }
                    return@launch
                }
                val endpoint = normalizeMediaUrl(whepUrl, "ptt/u/$userId/whep")

                createOffer(peerConnection = pc, receiveAudio = true) { offer ->
                    scope.launch {
                        connectWhepWithRetry(userId, endpoint, offer, session)
                    }
                }
            } catch (t: Throwable) {
                // Removing the entry lets a later connectReceiver for this user try again.
                receivers.remove(userId)
                reportError("Error creando WHEP user=$userId: ${t.message}", t)
            }
        }
    }

    // The remote stream may not be published yet, so the WHEP request is retried a few times.
    private suspend fun connectWhepWithRetry(
        userId: Long,
        endpoint: String,
        offer: SessionDescription,
        session: ReceiverSession
    ) {
        var lastError: Throwable? = null
        // attempt counts from 0 to 14. A non-2xx reply or a network error from postSdp lands in
        // the catch.
        repeat(MAX_WHEP_RETRIES) { attempt ->
            try {
                val response = postSdp(endpoint, offer.description)
                session.sessionUrl = response.sessionUrl
                setRemoteAnswer(session.peerConnection, response.answer) {
                    Log.i(TAG, "WHEP conectado user=$userId")
                    listener?.onReceiverReady(userId)
                }
                // This returns from connectWhepWithRetry itself, not just from the repeat lambda,
                // so no further attempts are made.
                return
            } catch (t: Throwable) {
                lastError = t
                // No wait is added after the final attempt.
                if (attempt + 1 < MAX_WHEP_RETRIES) {
                    delay(WHEP_RETRY_DELAY_MS)
                }
            }
        }

        // On exhaustion the listener gets onReceiverClosed through the close job, plus onError.
        closeReceiver(userId)
        reportError("WHEP user=$userId no disponible tras ${MAX_WHEP_RETRIES} intentos: ${lastError?.message}", lastError)
    }

    // Half-duplex: remote audio is muted while transmitting.
    fun setTransmitEnabled(enabled: Boolean) {
        // The local track exists only after startPublisher; before that, only the flag and the
        // receivers change.
        transmitting = enabled
        localAudioTrack?.setEnabled(enabled)
        // Only tracks already attached are toggled; tracks that arrive later read transmitting in
        // their callback instead.
        receivers.values.forEach { session ->
            setRemoteAudioEnabled(session.peerConnection, !enabled)
        }
        Log.i(TAG, if (enabled) "PTT TX ON / RX OFF" else "PTT TX OFF / RX ON")
    }

    fun forceReceiveMode() {
        setTransmitEnabled(false)
    }

    /**
     * The entry is removed at once, so a new connectReceiver for the same user can start while
     * this DELETE is still running. Returns null when there is no session, otherwise the Job that
     * stopAll joins.
     */
    fun closeReceiver(userId: Long): Job? {
        val session = receivers.remove(userId) ?: return null
        return scope.launch {
            deleteSession(session.sessionUrl)
            runCatching {
                session.peerConnection.close()
                session.peerConnection.dispose()
            }
            listener?.onReceiverClosed(userId)
            Log.i(TAG, "WHEP cerrado user=$userId")
        }
    }

    /**
     * Order: mute the local side, DELETE the session, close the peer, then dispose the track
     * before the source it was created from.
     */
    private suspend fun closePublisher() {
        setTransmitEnabled(false)
        deleteSession(publisherSessionUrl)
        publisherSessionUrl = null
        runCatching {
            publisherPeer?.close()
            publisherPeer?.dispose()
        }
        publisherPeer = null
        runCatching { localAudioTrack?.dispose() }
        localAudioTrack = null
        runCatching { audioSource?.dispose() }
        audioSource = null
    }

    fun stopAll(): Job {
        return scope.launch {
            closePublisher()
            // Keys are copied first because closeReceiver removes entries; mapNotNull drops users
            // removed in the meantime.
            receivers.keys.toList().mapNotNull { closeReceiver(it) }.joinAll()
            transmitting = false
            Log.i(TAG, "Sesiones PTT cerradas")
        }
    }

    fun release() {
        // The stop job is launched first so the join below can wait for every DELETE and dispose
        // to finish.
        val stopping = stopAll()
        scope.launch {
            // The factory goes only after every session is closed and disposed.
            stopping.join()
            runCatching { factory?.dispose() }
            factory = null
            initialized = false
            listener = null
            // The scope is cancelled from inside its own last job, after the factory is gone.
            scope.cancel()
        }
    }

    /**
     * onRemoteAudioTrack is null for the publisher, which ignores incoming tracks.
     */
    private fun createPeerConnection(
        label: String,
        onRemoteAudioTrack: ((AudioTrack) -> Unit)?
    ): PeerConnection {
        val rtcConfig = PeerConnection.RTCConfiguration(
            listOf(PeerConnection.IceServer.builder(STUN_URL).createIceServer())
        ).apply {
            iceTransportsType = PeerConnection.IceTransportsType.ALL
        }

        val observer = object : PeerConnection.Observer {
            override fun onSignalingChange(state: PeerConnection.SignalingState?) {
                Log.d(TAG, "$label signaling=$state")
            }
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
                Log.i(TAG, "$label ICE=$state")
            }
            override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
                Log.d(TAG, "$label gathering=$state")
            }
            override fun onIceCandidate(candidate: IceCandidate?) = Unit
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit
            // Both the stream-based and track-based callbacks forward audio. If both fire for one
            // track, the handler just repeats setEnabled and the log.
            override fun onAddStream(stream: MediaStream?) {
                stream?.audioTracks?.forEach { onRemoteAudioTrack?.invoke(it) }
            }
            override fun onRemoveStream(stream: MediaStream?) = Unit
            override fun onDataChannel(channel: DataChannel?) = Unit
            override fun onRenegotiationNeeded() = Unit
            override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {
                val track = receiver?.track()
                if (track is AudioTrack) onRemoteAudioTrack?.invoke(track)
            }
        }

        // A null factory, meaning initialize was not called or release ran, throws here.
        return factory?.createPeerConnection(rtcConfig, observer)
            ?: error("No se pudo crear PeerConnection")
    }

    /**
     * Creates the offer, then sets it as the local description; onOffer runs only after the set
     * succeeds. Any failure goes to reportError and onOffer is never called.
     */
    private fun createOffer(
        peerConnection: PeerConnection,
        receiveAudio: Boolean,
        onOffer: (SessionDescription) -> Unit
    ) {
        val constraints = MediaConstraints().apply {
            // "true" for receivers and "false" for the publisher, which only sends.
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", receiveAudio.toString()))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
        }

        peerConnection.createOffer(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription?) {
                val offer = sdp ?: run {
                    reportError("SDP offer PTT vacio")
                    return
                }
                peerConnection.setLocalDescription(object : SdpObserver {
                    override fun onCreateSuccess(description: SessionDescription?) = Unit
                    override fun onSetSuccess() = onOffer(offer)
                    override fun onCreateFailure(error: String?) = Unit
                    override fun onSetFailure(error: String?) {
                        reportError("No se pudo establecer SDP local: $error")
                    }
                }, offer)
            }

            override fun onSetSuccess() = Unit
            override fun onCreateFailure(error: String?) {
                reportError("No se pudo crear SDP offer: $error")
            }

            override fun onSetFailure(error: String?) = Unit
        }, constraints)
    }

    /**
     * onReady runs only once the answer is applied; a rejected answer is reported, and onReady is
     * not called.
     */
    private fun setRemoteAnswer(
        peerConnection: PeerConnection,
        answer: String,
        onReady: () -> Unit
    ) {
        val sdp = SessionDescription(SessionDescription.Type.ANSWER, answer)
        peerConnection.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(description: SessionDescription?) = Unit
            override fun onSetSuccess() = onReady()
            override fun onCreateFailure(error: String?) = Unit
            override fun onSetFailure(error: String?) {
                reportError("No se pudo establecer SDP remoto: $error")
            }
        }, sdp)
    }

    /**
     * Blocks on network I/O, so callers invoke it only from IO coroutines. Connect and read time
     * out after 15 s and 20 s.
     */
    private fun postSdp(endpoint: String, sdp: String): SdpResponse {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/sdp")
            setRequestProperty("Accept", "application/sdp")
        }

        return try {
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                writer.write(sdp)
                writer.flush()
            }

            val code = connection.responseCode
            // Throws with the server's error body, so connectWhepWithRetry sees a failed attempt
            // and retries.
            if (code !in 200..299) {
                val error = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                throw IllegalStateException("HTTP $code: $error")
            }

            val answer = BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            // A relative Location is resolved against the endpoint; for example, "/x/1" keeps the
            // endpoint's scheme and host but replaces its whole path.
            val sessionUrl = resolveSessionUrl(
                endpoint = endpoint,
                location = connection.getHeaderField("Location")
            )
            SdpResponse(answer = answer, sessionUrl = sessionUrl)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Best effort: failures are only logged, and reading the response code is what completes the
     * request.
     */
    private fun deleteSession(sessionUrl: String?) {
        if (sessionUrl.isNullOrBlank()) return
        runCatching {
            val connection = URL(sessionUrl).openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "DELETE"
                connectTimeout = 10_000
                readTimeout = 10_000
            }
            try {
                val code = connection.responseCode
                Log.d(TAG, "DELETE session HTTP $code")
            } finally {
                connection.disconnect()
            }
        }.onFailure {
            Log.w(TAG, "No se pudo cerrar session: ${it.message}")
        }
    }

    /**
     * Blank Location yields null, which later skips the DELETE; if the endpoint cannot be parsed
     * as a URI, the raw Location is used.
     */
    private fun resolveSessionUrl(endpoint: String, location: String?): String? =
        if (location.isNullOrBlank()) null
        else runCatching { URI(endpoint).resolve(location).toString() }.getOrElse { location }

    /**
     * For user 7 with no URL, the publisher gets base + "/ptt/u/7/whip"; "/a/b" becomes base +
     * "/a/b"; a full http or https URL is kept unchanged.
     */
    private fun normalizeMediaUrl(suppliedUrl: String?, fallbackPath: String): String =
        when {
            suppliedUrl.isNullOrBlank() -> "$MEDIA_BASE_URL/$fallbackPath"
            suppliedUrl.startsWith("http://") || suppliedUrl.startsWith("https://") -> suppliedUrl
            else -> "$MEDIA_BASE_URL/${suppliedUrl.trimStart('/')}"
        }

    /**
     * Toggles every audio track the connection currently receives; receivers without a track are
     * skipped.
     */
    private fun setRemoteAudioEnabled(peerConnection: PeerConnection, enabled: Boolean) {
        peerConnection.receivers
            .mapNotNull { it.track() }
            .filterIsInstance<AudioTrack>()
            .forEach { it.setEnabled(enabled) }
    }

    /**
     * Logs with the stack trace when one exists, then notifies the listener, if one is set, with
     * the same text.
     */
    private fun reportError(message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.e(TAG, message, throwable)
        } else {
            Log.e(TAG, message)
        }
        listener?.onError(message)
    }
}
