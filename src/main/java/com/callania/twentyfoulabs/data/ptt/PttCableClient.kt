/*
 * Keeps one ActionCable websocket subscribed to PttChannel for a room, reports connection changes
 * and server events to a single Listener, and sends floor-control actions. connect stores the
 * token, room and listener, then connectInternal opens the socket. On welcome the client
 * subscribes, and confirm_subscription marks it subscribed so perform can send. Closures, failures
 * and rejections schedule one delayed retry with the saved token and room unless disconnect set
 * manualDisconnect. Callbacks from a socket that is no longer current are ignored.
 */
package com.callania.twentyfoulabs.data.ptt

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.callania.twentyfoulabs.data.backend.BackendConfig
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Cliente ActionCable del PttChannel (push-to-talk).
 * El ping lo envía OkHttp.
 */
@Singleton
class PttCableClient @Inject constructor() {
    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onEvent(event: String, payload: JSONObject)
        fun onError(message: String)
    }

    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The current socket; the close and failure callbacks compare against it to skip replaced
     * sockets.
     */
    private var socket: WebSocket? = null
    /**
     * Built per connection and reused verbatim in subscribe and message commands; null after a
     * disconnect.
     */
    private var identifier: String? = null
    private var listener: Listener? = null
    /**
     * Retained across failures so a scheduled retry can reconnect without the caller.
     */
    private var lastToken: String? = null
    private var lastRoom: String = "general"
    /**
     * Retries run on the main looper, while OkHttp delivers listener callbacks on its own threads.
     */
    private val reconnectHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var manualDisconnect = false
    @Volatile
    private var reconnectScheduled = false
    @Volatile
    private var subscribed = false

    fun connect(token: String, room: String = "general", listener: Listener) {
        // Nulls the old socket before closing it, so its onClosed returns early and schedules no
        // retry of its own.
        disconnectInternal(clearSession = false)
        this.listener = listener
        this.lastToken = token
        this.lastRoom = room
        manualDisconnect = false
        reconnectScheduled = false
        connectInternal(token, room)
    }

    private fun connectInternal(token: String, room: String) {
        // Checked again here because a delayed retry can fire after disconnect.
        if (manualDisconnect) return
        subscribed = false
        // For room "general" this yields {"channel":"PttChannel","room":"general"}.
        identifier = JSONObject()
            .put("channel", "PttChannel")
            .put("room", room)
            .toString()

        val request = Request.Builder()
            .url("$CABLE_URL?token=$token")
            .build()

        Log.i(TAG, "Conectando ActionCable room=$room")
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.i(TAG, "WebSocket abierto")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleMessage(webSocket, text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                Log.i(TAG, "WebSocket cerrando code=$code reason=$reason")
                // Echoes the close so the handshake completes and onClosed follows.
                webSocket.close(code, reason)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // A socket replaced by connect or disconnectInternal returns here, which avoids
                // duplicate reconnects.
                if (socket !== webSocket) return
                subscribed = false
                socket = null
                Log.i(TAG, "WebSocket cerrado code=$code reason=$reason")
                listener?.onDisconnected()
                if (!manualDisconnect) scheduleReconnect()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (socket !== webSocket) return
                subscribed = false
                socket = null
                val msg = "ActionCable error: ${t.message}"
                Log.e(TAG, msg, t)
                listener?.onError(msg)
                listener?.onDisconnected()
                if (!manualDisconnect) scheduleReconnect()
            }
        })
    }

    private fun scheduleReconnect() {
        if (manualDisconnect || reconnectScheduled) return
        if (lastToken == null || listener == null) return
        reconnectScheduled = true
        Log.i(TAG, "Reconexi\u00f3n ActionCable programada en ${RECONNECT_DELAY_MS}ms")
        reconnectHandler.postDelayed({
            // Cleared before connecting so a failure of this attempt can schedule the next retry.
            reconnectScheduled = false
            if (manualDisconnect) return@postDelayed
            val token = lastToken ?: return@postDelayed
            val savedListener = listener ?: return@postDelayed
            Log.i(TAG, "Reintentando conexi\u00f3n ActionCable...")
            this.listener = savedListener
            connectInternal(token, lastRoom)
        }, RECONNECT_DELAY_MS)
    }

    private fun handleMessage(webSocket: WebSocket, text: String) {
        try {
            val json = JSONObject(text)
            when (json.optString("type")) {
                "welcome" -> {
                    Log.i(TAG, "ActionCable welcome")
                    // Subscription waits for the server welcome.
                    subscribe(webSocket)
                    return
                }
                "confirm_subscription" -> {
                    // Also cancels the retry flag, since the connection is usable again.
                    subscribed = true
                    reconnectScheduled = false
                    Log.i(TAG, "PttChannel suscrito")
                    listener?.onConnected()
                    return
                }
                "ping" -> return
                "reject_subscription" -> {
                    subscribed = false
                    listener?.onError("PttChannel rechazo la suscripcion")
                    // Closed before the retry opens another socket; dropped first so its
                    // onClosed schedules nothing.
                    if (socket === webSocket) socket = null
                    webSocket.close(1000, "PttChannel rejected")
                    if (!manualDisconnect) scheduleReconnect()
                    return
                }
            }

            // Frames without a message object, and messages with a blank event, are dropped
            // silently.
            val msg = json.optJSONObject("message") ?: return
            val event = msg.optString("event")
            if (event.isNotBlank()) {
                Log.i(TAG, "Evento PTT: $event payload=$msg")
                listener?.onEvent(event, msg)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "Error procesando ActionCable", t)
            listener?.onError("ActionCable parse error: ${t.message}")
        }
    }

    private fun subscribe(webSocket: WebSocket) {
        // Sends nothing if a disconnect cleared the identifier meanwhile.
        val id = identifier ?: return
        val command = JSONObject()
            .put("command", "subscribe")
            .put("identifier", id)
        webSocket.send(command.toString())
    }

    /** Envía acción del canal (`publisher_ready`, `ptt_request`, `ptt_release`, etc). */
    fun perform(action: String, data: JSONObject = JSONObject()): Boolean {
        if (!subscribed) {
            Log.w(TAG, "perform $action ignorado: no suscrito")
            return false
        }
        val id = identifier ?: return false
        // Parses a copy so adding action leaves the caller's object untouched;
        // perform("ptt_request") sends data as the string {"action":"ptt_request"}.
        val payload = JSONObject(data.toString()).put("action", action)
        val command = JSONObject()
            .put("command", "message")
            .put("identifier", id)
            .put("data", payload.toString())
        Log.i(TAG, "perform PTT: $action")
        // False when there is no socket or OkHttp refuses to enqueue the frame.
        return socket?.send(command.toString()) == true
    }

    fun publisherReady(): Boolean = perform("publisher_ready")

    fun requestFloor(): Boolean = perform("ptt_request")

    fun releaseFloor(): Boolean = perform("ptt_release")

    /**
     * With clearSession false, the listener, token and room survive for connect to overwrite; true
     * wipes them for a full stop.
     */
    private fun disconnectInternal(clearSession: Boolean) {
        subscribed = false
        // Cancels any pending retry posted by scheduleReconnect.
        reconnectHandler.removeCallbacksAndMessages(null)
        reconnectScheduled = false
        val ws = socket
        socket = null
        ws?.close(1000, "PTT disconnect")
        identifier = null
        if (clearSession) {
            listener = null
            lastToken = null
            lastRoom = "general"
        }
    }

    fun disconnect() {
        // Set before cleanup so callbacks arriving during the close do not schedule a retry.
        manualDisconnect = true
        disconnectInternal(clearSession = true)
    }

    companion object {
        private const val TAG = "PttCableClient"
        // http -> ws, https -> wss
        private val CABLE_URL = BackendConfig.API_BASE_URL.trimEnd('/').replaceFirst("http", "ws") + "/cable"
        private const val RECONNECT_DELAY_MS = 3_000L
    }
}
