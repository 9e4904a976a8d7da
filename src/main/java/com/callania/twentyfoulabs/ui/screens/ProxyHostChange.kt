package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the proxy host input value.
 */
internal class ProxyHostChange(
    private val hostState: MutableState<String>
) : Function1<String, Unit> {

    /**
     * Updates the proxy host state.
     */
    override fun invoke(value: String) {
        // Raw text is kept here; blank becomes null only on confirm.
        hostState.value = value
    }
}
