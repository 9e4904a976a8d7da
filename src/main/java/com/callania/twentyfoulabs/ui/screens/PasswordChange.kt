package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Updates the password input value.
 */
internal class PasswordChange(
    private val passwordState: MutableState<String>
) : Function1<String, Unit> {

    /**
     * Updates the password state value.
     */
    override fun invoke(value: String) {
        // Whitespace-only input is kept here but sent as a null password on confirm.
        passwordState.value = value
    }
}
