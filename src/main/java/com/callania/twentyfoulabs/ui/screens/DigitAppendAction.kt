/*
 * Appends a pressed digit to the shared PIN state and clears the local and caller-side errors.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class DigitAppendAction(
	private val state: AuthUiState,
	private val onClearError: () -> Unit,
	private val pin: MutableState<String>,
	private val localError: MutableState<String?>
) : (String) -> Unit {
	override fun invoke(digit: String) {
		// Caps the PIN at four characters and ignores key presses while a request is loading.
		if (pin.value.length < 4 && state !is AuthUiState.Loading) {
			pin.value += digit
			localError.value = null
			onClearError()
		}
	}
}
