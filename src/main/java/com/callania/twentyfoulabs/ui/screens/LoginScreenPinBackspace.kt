/*
 * PIN keypad backspace that removes the last character and clears errors.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenPinBackspace(private val onClearError: () -> Unit, private val pin: MutableState<String>, private val localError: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    // On an empty PIN nothing changes, and the errors stay as they were.
    if (pin.value.isNotEmpty()) {
      pin.value = pin.value.dropLast(1)
      localError.value = null
      onClearError()
    }
  }
}
