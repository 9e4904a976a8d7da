/*
 * Lists the parameterless user actions that MainScreen passes to the view model's onEvent.
 */
package com.callania.twentyfoulabs.ui.screens

/**
 * Eventos de usuario para MainScreen
 */
sealed interface MainUiEvent {
    data object RetryLoad : MainUiEvent
    data object ImportConfigFromFile : MainUiEvent
    data object ToggleLock : MainUiEvent
    data object ToggleStreaming : MainUiEvent
}
