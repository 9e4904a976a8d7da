/*
 * Dedicated stop-button handler: it logs the tap, then stops video without checking the streaming
 * state.
 */
package com.callania.twentyfoulabs.ui.screens

import android.util.Log

class StopSosDedicatedAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        Log.i("MainScreen", "DETENER SOS pulsado (boton dedicado)")
        viewModel.stopVideoFromUi()
    }
}
