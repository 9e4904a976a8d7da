package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the custom DNS toggle state.
 */
internal class UseCustomDnsChange(
    private val useCustomDnsState: MutableState<Boolean>
) : Function1<Boolean, Unit> {

    /**
     * Updates the toggle state.
     */
    override fun invoke(value: Boolean) {
        // Only flips the toggle; the dns1 and dns2 text is kept either way.
        useCustomDnsState.value = value
    }
}
