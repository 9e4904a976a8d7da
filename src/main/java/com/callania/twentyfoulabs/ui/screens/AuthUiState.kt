/*
 * Lists the authentication screen states. Only Authenticated carries an AuthSession and only Error
 * carries a message; the rest are singletons.
 */
package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.auth.AuthSession

/**
 * Estados de UI de autenticacion.
 */
sealed interface AuthUiState {
    data object Loading : AuthUiState
    data object Checking : AuthUiState
    data class Authenticated(val session: AuthSession) : AuthUiState
    data object LoggedOut : AuthUiState
    data class Error(val message: String) : AuthUiState
}
