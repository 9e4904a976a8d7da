/*
 * Converts a typed megabits-per-second value to bits per second and stores it as the selected
 * bitrate.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.VideoQualityConfig

/**
 * 比特率输入处理器
 */
class  BitrateInputAction(
    private val config: VideoQualityConfig,
    private val selectedBitrate: MutableState<Int>
    ) : Function1<String, Unit> {
    override fun invoke(it: String) {
        val bitrateMbps = it.toDoubleOrNull()
        // Empty or unparsable text falls back to config.bitrate; for example "2.5" gives 2500000.
        val newBitrate = if (bitrateMbps != null) (bitrateMbps * 1000000).toInt() else config.bitrate
        selectedBitrate.value = newBitrate
    }
}
