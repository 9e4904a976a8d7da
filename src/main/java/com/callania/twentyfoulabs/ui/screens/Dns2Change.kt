package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the secondary DNS input value.
 */
internal class Dns2Change(
    private val dns2State: MutableState<String>
) : Function1<String, Unit> {

    /**
     * Updates the secondary DNS state.
     */
    override fun invoke(value: String) {
        // Stores raw text unvalidated; DnsConfirmAction passes it through unchanged, blank
        // included.
        dns2State.value = value
    }
}
