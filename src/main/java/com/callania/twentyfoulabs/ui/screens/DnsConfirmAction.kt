package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.DnsConfig

/**
 * Builds the DNS payload and confirms the selection.
 */
internal class DnsConfirmAction(
    private val onConfirm: (DnsConfig) -> Unit,
    private val config: DnsConfig,
    private val useCustomDnsState: MutableState<Boolean>,
    private val dns1State: MutableState<String>,
    private val dns2State: MutableState<String>
) : Function0<Unit> {

    /**
     * Emits the updated DNS config to the callback.
     */
    override fun invoke() {
        // Copies the loaded config so fields not edited here are kept. DNS strings pass through as
        // typed, even blank, unlike the proxy and Wi-Fi builders.
        onConfirm(
            config.copy(
                dns1 = dns1State.value,
                dns2 = dns2State.value,
                useCustomDns = useCustomDnsState.value
            )
        )
    }
}
