package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.DnsConfig

/**
 * Applies the provided DNS configuration and closes the dialog.
 */
internal class DnsConfirm(
    private val viewModel: ConnectionSettingsViewModel,
    private val showDnsDialogState: MutableState<Boolean>
) : Function1<DnsConfig, Unit> {

    /**
     * Sends the DNS settings to the view model and hides the dialog.
     */
    override fun invoke(dnsConfig: DnsConfig) {
        // The update is sent first and the dialog is hidden afterwards, so it closes only once the
        // view model has the new config.
        viewModel.onEvent(
            ConnectionSettingsEvent.UpdateDnsConfig(
                dnsConfig = dnsConfig
            )
        )
        showDnsDialogState.value = false
    }
}
