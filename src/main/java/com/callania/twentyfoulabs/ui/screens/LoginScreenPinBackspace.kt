package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenPinBackspace(private val onClearError: () -> Unit, private val pin: MutableState<String>, private val localError: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    // Backspace on an empty PIN does nothing and leaves errors untouched.
    if (getPin(pin).isNotEmpty()) {
      setPin(pin, getPin(pin).dropLast(1))
      setLocalError(localError, null)
      onClearError()
    }
  }
}
