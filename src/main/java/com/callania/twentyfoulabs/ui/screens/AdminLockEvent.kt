/*
 * Defines the closed set of admin lock events as a sealed interface, so a when over an event can
 * cover every case without an else branch.
 */
package com.callania.twentyfoulabs.ui.screens

// ── Admin Lock UI Events ──────────────────────────────────────────────────────

sealed interface AdminLockEvent {
    /**
     * Carries the entered PIN as a raw string, with no format or length check in this class.
     */
    data class VerifyPin(val pin: String) : AdminLockEvent
    data object Unlock                    : AdminLockEvent

    data object Lock                      : AdminLockEvent

    data object ToggleLock                : AdminLockEvent

    data object ResetState                : AdminLockEvent

    /**
     * Carries the old and new PIN together in one event.
     */
    data class ChangePin(val oldPin: String, val newPin: String) : AdminLockEvent

    /** Carries an error message to display. */
    data class ShowError(val message: String) : AdminLockEvent
}
