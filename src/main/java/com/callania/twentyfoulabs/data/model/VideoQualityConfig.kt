package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Configuration for video quality and recording parameters
 */
@Serializable
data class VideoQualityConfig(
    val resolution: VideoResolution = VideoResolution.RES_720P,
    val frameRate: Int = 30,
    val bitrate: Int = 2_000_000, // 2 Mbps
    val useHardwareAcceleration: Boolean = true,
    val autoStopTimeSeconds: Int = 600 // 10 minutes
)
