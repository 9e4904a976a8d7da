package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.WifiConfig

/**
 * Applies the provided Wi-Fi configuration and closes the dialog.
 */
internal class WifiConfirm(
    private val viewModel: ConnectionSettingsViewModel,
    private val showWifiDialogState: MutableState<Boolean>
) : Function1<WifiConfig, Unit> {

    /**
     * Sends the Wi-Fi settings to the view model and hides the dialog.
     */
    override fun invoke(wifiConfig: WifiConfig) {
        // The update is sent first and the dialog is hidden afterwards, so it closes only once the
        // view model has the new config.
        viewModel.onEvent(
            ConnectionSettingsEvent.UpdateWifiConfig(
                wifiConfig = wifiConfig
            )
        )
        showWifiDialogState.value = false
    }
}
