/*
 * Turns the current Wi-Fi form fields into a new WifiConfig and passes it to the confirm callback
 * when invoked.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.SecurityType
import com.callania.twentyfoulabs.data.model.WifiConfig

/**
 * Builds the Wi-Fi payload and confirms the selection.
 */
internal class WifiConfirmAction(
    private val onConfirm: (WifiConfig) -> Unit,
    private val ssidState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val securityTypeState: MutableState<SecurityType>,
    private val ipAddressState: MutableState<String>,
    private val gatewayState: MutableState<String>,
    private val subnetMaskState: MutableState<String>
) : Function0<Unit> {

    /**
     * Emits the updated Wi-Fi config to the callback.
     */
    override fun invoke() {
        // Builds a fresh WifiConfig instead of copying an existing one. A blank password, IP
        // address or gateway becomes null, so "  " gives null. The SSID and subnet mask are passed
        // as typed, even when empty.
        onConfirm(
            WifiConfig(
                ssid = ssidState.value,
                password = passwordState.value.takeIf { it.isNotBlank() },
                securityType = securityTypeState.value,
                ipAddress = ipAddressState.value.takeIf { it.isNotBlank() },
                gateway = gatewayState.value.takeIf { it.isNotBlank() },
                subnetMask = subnetMaskState.value
            )
        )
    }
}
