package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Dismisses the DNS configuration dialog.
 */
internal class DnsDialogDismiss(
    private val showDnsDialogState: MutableState<Boolean>
) : Function0<Unit> {

    /**
     * Clears DNS dialog visibility state.
     */
    override fun invoke() {
        // Only hides the dialog; nothing is sent, so unconfirmed DNS edits are not applied.
        showDnsDialogState.value = false
    }
}
