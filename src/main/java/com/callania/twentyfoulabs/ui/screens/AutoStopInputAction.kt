/*
 * Stores each auto-stop edit as raw text without validation; VideoQualityConfirmAction parses it
 * into minutes on confirm.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * 自动停止时间输入处理器
 * 允许用户输入或清除自动停止时间
 */
class AutoStopInputAction(
    private val autoStopMinutes: MutableState<String>
    ) : Function1<String, Unit> {
    override fun invoke(it: String) {
        autoStopMinutes.value = it
    }
}
