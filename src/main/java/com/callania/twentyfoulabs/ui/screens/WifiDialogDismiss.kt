package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Dismisses the Wi-Fi configuration dialog.
 */
internal class WifiDialogDismiss(
    private val showWifiDialogState: MutableState<Boolean>
) : Function0<Unit> {

    /**
     * Clears dialog visibility state.
     */
    override fun invoke() {
        // Only hides the dialog; nothing is sent to the view model, so unconfirmed edits are not
        // applied.
        showWifiDialogState.value = false
    }
}
