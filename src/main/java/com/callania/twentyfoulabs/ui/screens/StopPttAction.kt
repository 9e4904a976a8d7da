/*
 * Stops push-to-talk and always clears the shared pressed flag, so a later StartPttAction can
 * start again.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

class StopPttAction(
    private val viewModel: MainViewModel,
    private val pttPressed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.stopPttFromUi()
        pttPressed.value = false
    }
}
