/*
 * Click handler bound to one resolution option; invoking it makes that option the selected
 * resolution in the shared state.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.VideoResolution

/**
 * 视频分辨率选择点击处理器
 */
class VideoResolutionSelectAction(
    private val resolution: VideoResolution,
    private val selectedResolution: MutableState<VideoResolution>
    ) : Function0<Unit> {
    override fun invoke() {
        selectedResolution.value = resolution
    }
}
