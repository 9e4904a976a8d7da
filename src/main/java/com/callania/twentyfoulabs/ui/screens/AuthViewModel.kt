/*
 * Drives the sign-in screen state through one MutableStateFlow that the UI reads as a read-only
 * StateFlow. Restore, login, QR login and logout each launch a coroutine in viewModelScope. Each
 * coroutine sets a busy state, calls the repository and then sets Authenticated, LoggedOut or
 * Error. Input checks run before any coroutine starts, so bad input sets Error at once without a
 * repository call. An AuthApiException with status 401 is handled apart from other failures.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callania.twentyfoulabs.data.auth.AuthApiException
import com.callania.twentyfoulabs.data.auth.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val repository: AuthRepository
) : ViewModel() {
    private val _state = MutableStateFlow<AuthUiState>(AuthUiState.Checking)
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /**
     * Because restoreSession runs at creation, the state stays Checking until the stored session
     * has been resolved.
     */
    init {
        restoreSession()
    }

    fun restoreSession() {
        viewModelScope.launch {
            _state.value = AuthUiState.Checking
            try {
                val session = repository.restore()
                // A null session from restore means nothing is stored, so the state becomes
                // LoggedOut, not Error.
                _state.value = session?.let(AuthUiState::Authenticated) ?: AuthUiState.LoggedOut
            } catch (error: AuthApiException) {
                // An unauthorized response means the stored session is no longer valid
                _state.value = if (error.statusCode == 401) {
                    AuthUiState.LoggedOut
                } else {
                    AuthUiState.Error("No se pudo validar la sesion: ${error.message}")
                }
            } catch (error: Exception) {
                // Any other exception, such as a network failure, becomes Error, with a fallback
                // text when the message is null.
                _state.value = AuthUiState.Error("Sin conexion con el servidor: ${error.message ?: "error de red"}")
            }
        }
    }

    fun login(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _state.value = AuthUiState.Error("Ingresa correo y contrasena")
            return
        }
        viewModelScope.launch {
            _state.value = AuthUiState.Loading
            try {
                val session = repository.login(email, password)
                _state.value = AuthUiState.Authenticated(session)
            } catch (error: AuthApiException) {
                _state.value = AuthUiState.Error(
                    if (error.statusCode == 401) "Correo o contrasena incorrectos" else error.message
                )
            } catch (error: Exception) {
                _state.value = AuthUiState.Error(
                    "No se pudo conectar al backend: ${error.message ?: "error de red"}"
                )
            }
        }
    }

    fun qrLogin(qrToken: String, pin: String) {
        if (qrToken.isBlank()) {
            _state.value = AuthUiState.Error("Escanee nuevamente el codigo QR")
            return
        }
        // The PIN must be exactly four characters, each a digit, so "123" or "12a4" is rejected
        // before any request.
        if (pin.length != 4 || !pin.all(Char::isDigit)) {
            _state.value = AuthUiState.Error("El PIN debe tener 4 digitos")
            return
        }
        viewModelScope.launch {
            _state.value = AuthUiState.Loading
            try {
                val session = repository.qrLogin(qrToken, pin)
                _state.value = AuthUiState.Authenticated(session)
            } catch (error: AuthApiException) {
                _state.value = AuthUiState.Error(
                    if (error.statusCode == 401) "Error 401: ${error.message}" else error.message
                )
            } catch (error: Exception) {
                _state.value = AuthUiState.Error(
                    "No se pudo conectar al backend: ${error.message ?: "error de red"}"
                )
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            // runCatching absorbs any failure from repository.logout, so a failed logout call
            // still ends in LoggedOut.
            runCatching { repository.logout() }
            _state.value = AuthUiState.LoggedOut
        }
    }

    fun clearError() {
        // Only an Error is reset. Checking, Loading and Authenticated stay as they are, so
        // dismissing an error never drops a session.
        if (_state.value is AuthUiState.Error) _state.value = AuthUiState.LoggedOut
    }
}
