package com.callania.twentyfoulabs.ui.screens

/**
 * Represents the UI state for the admin lock screen.
 */
sealed interface AdminLockUiState {
    /**
     * Starts Idle, and resetState returns to it after a result has been shown.
     */
    data object Idle : AdminLockUiState
    data object Loading : AdminLockUiState
    data object Success : AdminLockUiState
    /**
     * Kept apart from Success so the screen can tell a PIN change from a verification.
     */
    data object PinChanged : AdminLockUiState
    data class Error(val message: String) : AdminLockUiState
}
