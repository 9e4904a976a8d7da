/*
 * Models three mutually exclusive screen states: loading, loaded, or failed with a message.
 */
package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.model.NetworkConfiguration
import com.callania.twentyfoulabs.data.network.NetworkFallbackManager

sealed interface MainUiState {
    data object Loading : MainUiState
    /**
     * networkConfig may be null even on success, and fallbackState defaults to a fresh
     * FallbackState when omitted.
     */
    data class Success(
        val networkConfig: NetworkConfiguration?,
        val fallbackState: NetworkFallbackManager.FallbackState = NetworkFallbackManager.FallbackState()
    ) : MainUiState
    data class Error(val message: String) : MainUiState
}
