package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the proxy enabled toggle state.
 */
internal class ProxyEnabledChange(
    private val enabledState: MutableState<Boolean>
) : Function1<Boolean, Unit> {

    /**
     * Updates the enabled toggle.
     */
    override fun invoke(value: Boolean) {
        // Turning this off keeps the host and port text, which is still sent on confirm.
        enabledState.value = value
    }
}
