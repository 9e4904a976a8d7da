/*
 * Quick-action SOS handler that checks the streaming state at tap time, not at construction, and
 * either stops or starts accordingly.
 */
package com.callania.twentyfoulabs.ui.screens

import android.util.Log
import androidx.compose.runtime.State

class SosQuickAction(
    private val viewModel: MainViewModel,
    private val onOpenVideoCamera: () -> Unit,
    private val streamingState: State<StreamingState>
) : () -> Unit {
    override fun invoke() {
        val currentState = streamingState.value
        // Active or Connecting stops the video; any other StreamingState opens the video camera
        // through the caller's callback.
        if (currentState is StreamingState.Active || currentState is StreamingState.Connecting) {
            Log.i("MainScreen", "DETENER SOS pulsado (acciones rapidas)")
            viewModel.stopVideoFromUi()
        } else {
            onOpenVideoCamera()
        }
    }
}
