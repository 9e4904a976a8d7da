package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the SSID input value.
 */
internal class SsidChange(
    private val ssidState: MutableState<String>
) : Function1<String, Unit> {

    /**
     * Updates the SSID state value.
     */
    override fun invoke(value: String) {
        // Kept as typed; a blank SSID still reaches the confirmed WifiConfig.
        ssidState.value = value
    }
}
