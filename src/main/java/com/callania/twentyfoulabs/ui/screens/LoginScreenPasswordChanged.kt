/*
 * Password field handler that stores the new text and then clears any pending error through the
 * callback.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenPasswordChanged(private val onClearError: () -> Unit, private val password: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    password.value = it
    onClearError()
  }
}
