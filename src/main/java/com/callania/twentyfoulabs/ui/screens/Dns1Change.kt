package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the primary DNS input value.
 */
internal class Dns1Change(
    private val dns1State: MutableState<String>
) : Function1<String, Unit> {

    /**
     * Updates the primary DNS state.
     */
    override fun invoke(value: String) {
        // Stores raw text unvalidated; DnsConfirmAction passes it through unchanged.
        dns1State.value = value
    }
}
