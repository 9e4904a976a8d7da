/*
 * Lists the actions a video configuration screen can send: three update events each replace one
 * configuration section with a new value, and four commands carry no payload.
 */
package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.model.CameraConfig
import com.callania.twentyfoulabs.data.model.VideoQualityConfig
import com.callania.twentyfoulabs.data.model.WebRTCServerConfig

sealed interface VideoConfigEvent {
    data class UpdateServerConfig(val config: WebRTCServerConfig) : VideoConfigEvent
    data class UpdateVideoQuality(val config: VideoQualityConfig) : VideoConfigEvent
    data class UpdateCameraConfig(val config: CameraConfig) : VideoConfigEvent
    /**
     * These are data objects, so each has one instance and a `when` can match it without
     * arguments.
     */
    data object TestConnection : VideoConfigEvent
    data object TestStream : VideoConfigEvent
    data object SaveConfig : VideoConfigEvent
    data object Cancel : VideoConfigEvent
}
