package com.callania.twentyfoulabs.data.backend

/**
 * HOST, MEDIAMTX_HOST and API_BASE_URL come from the JVM system properties m530.host,
 * m530.media.host and m530.api.url when set.
 */
object BackendConfig {
    val HOST: String = System.getProperty("m530.host", "192.168.18.57")
    const val HTTP_PORT = 8000
    const val MQTT_PORT = 1883
    const val DEVICE_MODEL = "Recoda M530"
    const val MQTT_CLIENT_PREFIX = "m530"
    const val STREAM_ID = "webrtc_camera_stream"

    /** SOS / PTT REST API (HTTPS). */
    val API_BASE_URL: String = System.getProperty("m530.api.url", "https://api.example")

    // ── MediaMTX (WebRTC signaling) ─────────
    val MEDIAMTX_HOST: String = System.getProperty("m530.media.host", "203.0.113.24")
    const val MEDIAMTX_WEBRTC_PORT = 18889
    const val MEDIAMTX_ICE_PORT = 18189
    const val MEDIAMTX_HLS_PORT = 18888

    /** HTTP base URL of the local backend. */
    val httpBaseUrl: String get() = "http://$HOST:$HTTP_PORT"

    /** MediaMTX WebRTC WHIP URL for the camera stream. */
    val whipUrl: String get() = "http://$MEDIAMTX_HOST:$MEDIAMTX_WEBRTC_PORT/$STREAM_ID/whip"

    fun sosWhipUrl(userId: Long): String =
        "http://$MEDIAMTX_HOST:$MEDIAMTX_WEBRTC_PORT/sos/u/$userId/whip"

    fun sosWhepUrl(userId: Long): String =
        "http://$MEDIAMTX_HOST:$MEDIAMTX_WEBRTC_PORT/sos/u/$userId/whep"

    fun pttWhipUrl(userId: Long): String =
        "http://$MEDIAMTX_HOST:$MEDIAMTX_WEBRTC_PORT/ptt/u/$userId/whip"

    fun pttWhepUrl(userId: Long): String =
        "http://$MEDIAMTX_HOST:$MEDIAMTX_WEBRTC_PORT/ptt/u/$userId/whep"

    /** MediaMTX HLS playback base URL. */
    val MEDIAMTX_HLS_BASE_URL =
        "http://$MEDIAMTX_HOST:$MEDIAMTX_HLS_PORT"

    /** MediaMTX WebRTC base URL. */
    val MEDIAMTX_BASE_URL = "http://$MEDIAMTX_HOST:$MEDIAMTX_WEBRTC_PORT"
}
