/*
 * Click handler that writes its fixed fps into the shared selected frame rate state.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * 帧率选择点击处理器
 */
class FrameRateSelectAction(
    private val fps: Int,
    private val selectedFrameRate: MutableState<Int>
    ) : Function0<Unit> {
    override fun invoke() {
        selectedFrameRate.value = fps
    }
}
