package com.callania.twentyfoulabs.ui.screens

/**
 * State of the test stream started from the video settings screen.
 */
sealed interface TestStreamState {
    data object Idle : TestStreamState
    data object Starting : TestStreamState
    data class Active(val message: String) : TestStreamState
    data class Error(val message: String) : TestStreamState
    data object Stopped : TestStreamState
}
