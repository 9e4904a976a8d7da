/*
 * Lists the states the connection settings screen can be in: loading, showing a loaded
 * configuration, failed with a message, saved, or saved with a message.
 */
package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.model.NetworkConfiguration

/**
 * UI State cho Connection Settings Screen
 */
sealed interface ConnectionSettingsUiState {
    data object Loading : ConnectionSettingsUiState
    
    data class Success(val config: NetworkConfiguration) : ConnectionSettingsUiState
    
    data class Error(val message: String) : ConnectionSettingsUiState
    
    data object Saved : ConnectionSettingsUiState
    
    /**
     * Unlike Saved, this state carries a message string.
     */
    data class SavedWithError(val message: String) : ConnectionSettingsUiState
}
