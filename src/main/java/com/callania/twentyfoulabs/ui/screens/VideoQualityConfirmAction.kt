/*
 * Builds the final quality config from the dialog's shared selection states and passes it to
 * onConfirm. Fields the dialog does not edit are kept from config through copy.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.VideoQualityConfig
import com.callania.twentyfoulabs.data.model.VideoResolution

/**
 * 视频质量确认处理器
 * 自动停止时间以分钟输入，无效时沿用原配置的秒数
 */
class VideoQualityConfirmAction(
    private val config: VideoQualityConfig,
    private val onConfirm: (VideoQualityConfig) -> Unit,
    private val autoStopMinutes: MutableState<String>,
    private val selectedResolution: MutableState<VideoResolution>,
    private val selectedFrameRate: MutableState<Int>,
    private val selectedBitrate: MutableState<Int>
    ) : Function0<Unit> {

    override fun invoke() {
        val minutes = autoStopMinutes.value.toIntOrNull()
        // Minutes convert to seconds, so "5" gives 300; blank or non-integer text keeps
        // config.autoStopTimeSeconds.
        val seconds = if (minutes != null) minutes * 60 else config.autoStopTimeSeconds
        val newConfig = config.copy(
            resolution = selectedResolution.value,
            frameRate = selectedFrameRate.value,
            bitrate = selectedBitrate.value,
            autoStopTimeSeconds = seconds
        )
        // The config passed in stays unchanged; only the copy is delivered.
        onConfirm(newConfig)
    }
}
