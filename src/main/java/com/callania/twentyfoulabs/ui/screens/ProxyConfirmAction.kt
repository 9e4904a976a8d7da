package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState
import com.callania.twentyfoulabs.data.model.ProxyConfig

/**
 * Builds the proxy payload and confirms the selection.
 */
internal class ProxyConfirmAction(
    private val onConfirm: (ProxyConfig) -> Unit,
    private val config: ProxyConfig,
    private val enabledState: MutableState<Boolean>,
    private val hostState: MutableState<String>,
    private val portState: MutableState<String>
) : Function0<Unit> {

    /**
     * Emits the updated proxy config to the callback.
     */
    override fun invoke() {
        // A blank host becomes null. A port that does not parse as Int ("" or "80a") becomes null
        // and "8080" gives 8080. There is no range check, so "-1" gives -1.
        onConfirm(
            config.copy(
                enabled = enabledState.value,
                host = hostState.value.takeIf { it.isNotBlank() },
                port = portState.value.toIntOrNull()
            )
        )
    }
}
