/*
 * Starts push-to-talk once per press.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

class StartPttAction(
    private val viewModel: MainViewModel,
    private val pttPressed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Repeated starts are ignored while pressed, and the flag becomes true only if the view
        // model reports success.
        if (pttPressed.value) return
        val started = viewModel.startPttFromUi()
        pttPressed.value = started
    }
}
