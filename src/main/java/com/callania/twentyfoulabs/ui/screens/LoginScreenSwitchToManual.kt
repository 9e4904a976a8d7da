/*
 * Switches to manual login mode after clearing the local error and the callback-held error, and
 * leaves the PIN and token untouched.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenSwitchToManual(private val onClearError: () -> Unit, private val localError: MutableState<String?>, private val mode: MutableState<LoginMode>) : () -> Unit {
  override fun invoke() {
    localError.value = null
    onClearError()
    mode.value = LoginMode.MANUAL
  }
}
