/*
 * Email field handler that stores the new text and then clears any pending error through the
 * callback.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenEmailChanged(private val onClearError: () -> Unit, private val email: MutableState<String>) : (String) -> Unit {
  override fun invoke(it: String) {
    email.value = it
    onClearError()
  }
}
