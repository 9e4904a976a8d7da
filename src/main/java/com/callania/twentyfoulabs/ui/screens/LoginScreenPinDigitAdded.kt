/*
 * Keypad handler that appends a digit to the PIN and caps it at four characters.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenPinDigitAdded(private val state: AuthUiState, private val onClearError: () -> Unit, private val pin: MutableState<String>, private val localError: MutableState<String?>) : (String) -> Unit {
  override fun invoke(digit: String) {
    // Input is also ignored while Loading. With three characters one more is added, and with four
    // the new one is dropped.
    if (pin.value.length < 4 && state !is AuthUiState.Loading) {
      pin.value = pin.value + digit
      localError.value = null
      onClearError()
    }
  }
}
