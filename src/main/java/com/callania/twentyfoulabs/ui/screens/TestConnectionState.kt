package com.callania.twentyfoulabs.ui.screens

/**
 * State of the video server connection test shown by TestConnectionContent.
 */
sealed interface TestConnectionState {
    data object Idle : TestConnectionState
    data object Connecting : TestConnectionState
    data class Success(val message: String) : TestConnectionState
    data class Error(val message: String) : TestConnectionState
}
