package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the proxy port input value.
 */
internal class ProxyPortChange(
    private val portState: MutableState<String>
) : Function1<String, Unit> {

    /**
     * Updates the proxy port state.
     */
    override fun invoke(value: String) {
        // Any text is accepted here; a non-numeric port becomes null on confirm.
        portState.value = value
    }
}
