/*
 * Turns admin-lock screen events into repository calls and publishes the outcome as one
 * AdminLockUiState stream. onEvent sends each event to a private handler. The PIN and lock
 * handlers run in viewModelScope, while the error and reset handlers set the state at once. PIN
 * operations move through Loading and end in Success, PinChanged or Error, while lock changes end
 * in Idle. The lock flag itself is not kept here: lockState passes the repository's flow straight
 * through, so the screen reads lock status from it and not from uiState.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callania.twentyfoulabs.data.model.AdminLockConfig
import com.callania.twentyfoulabs.data.model.isValidPin
import com.callania.twentyfoulabs.data.repository.AdminLockRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the admin lock screen.
 * 
 * Uses AdminLockRepository for PIN verification and lock state.
 * Validates PIN format with isValidPin before operations.
 */
@HiltViewModel
class AdminLockViewModel @Inject constructor(
    private val repository: AdminLockRepository
) : ViewModel() {
    
    /**
     * Only this class writes the state. It starts as Idle, and the UI sees only the read-only view
     * below.
     */
    private val _uiState = MutableStateFlow<AdminLockUiState>(AdminLockUiState.Idle)
    val uiState: StateFlow<AdminLockUiState> = _uiState.asStateFlow()
    
    /**
     * Public access to lock state for UI observation.
     */
    val lockState: Flow<AdminLockConfig> = repository.lockState
    
    /**
     * Unified event handler for all user interactions.
     */
    fun onEvent(event: AdminLockEvent) {
        when (event) {
            is AdminLockEvent.VerifyPin -> verifyPin(event.pin)
            is AdminLockEvent.ChangePin -> changePin(event.oldPin, event.newPin)
            is AdminLockEvent.ShowError -> showError(event.message)
            AdminLockEvent.ToggleLock -> toggleLock()
            is AdminLockEvent.Unlock -> unlock()
            is AdminLockEvent.Lock -> lock()
            AdminLockEvent.ResetState -> resetState()
        }
    }
    
    /**
     * Shows an error message.
     */
    private fun showError(message: String) {
        _uiState.value = AdminLockUiState.Error(message)
    }
    
    private fun verifyPin(pin: String) {
        viewModelScope.launch {
            // Loading is set before the format check, so a malformed PIN replaces it with Error
            // without ever calling the repository.
            _uiState.value = AdminLockUiState.Loading
            
            if (!isValidPin(pin)) {
                _uiState.value = AdminLockUiState.Error("PIN inválido. Debe ser 6 dígitos.")
                return@launch
            }
            
            val isValid = repository.verifyPin(pin)
            
            if (isValid) {
                _uiState.value = AdminLockUiState.Success
            } else {
                _uiState.value = AdminLockUiState.Error("PIN incorrecto")
            }
        }
    }
    
    private fun changePin(oldPin: String, newPin: String) {
        viewModelScope.launch {
            _uiState.value = AdminLockUiState.Loading
            
            // Validate PIN formats before operation
            if (!isValidPin(newPin)) {
                // The new PIN is checked before the old one, so when both are malformed only the
                // new-PIN error is shown.
                _uiState.value = AdminLockUiState.Error("PIN nuevo inválido. Debe ser 6 dígitos.")
                return@launch
            }
            
            if (!isValidPin(oldPin)) {
                _uiState.value = AdminLockUiState.Error("PIN actual inválido.")
                return@launch
            }
            
            // A false result always maps to the same message, whatever made the repository refuse.
            val success = repository.changePin(oldPin, newPin)
            
            if (success) {
                _uiState.value = AdminLockUiState.PinChanged
            } else {
                _uiState.value = AdminLockUiState.Error("PIN actual incorrecto o los PIN no coinciden")
            }
        }
    }
    
    private fun toggleLock() {
        viewModelScope.launch {
            // Get current lock state from repository
            val currentLocked = repository.isLocked()
            // The written value is the inverse of the stored flag: if the lock is currently on,
            // false is written, and if it is off, true is written.
            repository.setLockState(!currentLocked)
            // Every lock change ends in Idle, which clears any earlier Success, PinChanged or
            // Error.
            _uiState.value = AdminLockUiState.Idle
        }
    }

    private fun unlock() {
        viewModelScope.launch {
            repository.setLockState(false)
            _uiState.value = AdminLockUiState.Idle
        }
    }

    private fun lock() {
        viewModelScope.launch {
            repository.setLockState(true)
            _uiState.value = AdminLockUiState.Idle
        }
    }
    
    private fun resetState() {
        // This runs at once, unlike the repository handlers, so the state is already Idle when
        // onEvent returns.
        _uiState.value = AdminLockUiState.Idle
    }
}
