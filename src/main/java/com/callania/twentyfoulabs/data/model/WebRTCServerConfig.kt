package com.callania.twentyfoulabs.data.model

import com.callania.twentyfoulabs.data.backend.BackendConfig
import kotlinx.serialization.Serializable

/**
 * WHIP server settings. serverUrl is the host only: the WHIP endpoint is
 * http://serverUrl:serverPort/streamName/whip. Defaults point at the MediaMTX server in
 * BackendConfig.
 */
@Serializable
data class WebRTCServerConfig(
    val serverUrl: String = BackendConfig.MEDIAMTX_HOST,
    val serverPort: Int = BackendConfig.MEDIAMTX_WEBRTC_PORT,
    val streamName: String = BackendConfig.STREAM_ID,
    val username: String = "",
    val password: String = "",
    val iceServers: List<IceServerConfig> = emptyList()
)

/**
 * One STUN/TURN server for the peer connection; username and credential only for TURN.
 */
@Serializable
data class IceServerConfig(
    val url: String,
    val username: String? = null,
    val credential: String? = null
)
