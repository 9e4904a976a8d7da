/*
 * Compose disposable-effect cleanup that tears down the SOS preview renderer.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import org.webrtc.SurfaceViewRenderer

class SosPreviewDisposable(
    private val viewModel: MainViewModel,
    private val renderer: SurfaceViewRenderer,
    private val initialized: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // The initialized guard makes a repeat dispose, or one before setup, a no-op. The sink is
        // detached before the renderer is released.
        if (initialized.value) {
            viewModel.detachPreviewSink(renderer)
            renderer.release()
            initialized.value = false
        }
    }
}
