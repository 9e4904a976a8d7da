/*
 * Four mutually exclusive stream states, where only Active carries remaining seconds and only
 * Error carries a message.
 */
package com.callania.twentyfoulabs.ui.screens

sealed interface StreamingState {
    data object Stopped : StreamingState
    data object Connecting : StreamingState
    data class Active(val secondsRemaining: Int) : StreamingState
    data class Error(val message: String) : StreamingState
}
