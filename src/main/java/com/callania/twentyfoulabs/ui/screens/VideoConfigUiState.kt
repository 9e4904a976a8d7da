/*
 * Describes what a video configuration screen shows: loading, a loaded configuration, an error
 * message, or a finished save.
 */
package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.model.VideoConfiguration

sealed interface VideoConfigUiState {
    data object Loading : VideoConfigUiState
    data class Success(val config: VideoConfiguration) : VideoConfigUiState
    data class Error(val message: String) : VideoConfigUiState
    data object Saved : VideoConfigUiState
}
