package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable configuration structure for video settings
 */
@Serializable
data class VideoConfiguration(
    val version: Int = 1,
    val webrtcServer: WebRTCServerConfig = WebRTCServerConfig(),
    val camera: CameraConfig = CameraConfig(),
    val video: VideoQualityConfig = VideoQualityConfig(),
    val lastUpdated: String = System.currentTimeMillis().toString()
)
