/*
 * Leaves manual login for QR mode, first wiping the typed password and clearing both the local
 * error and the callback-held error.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenManualToQr(private val onClearError: () -> Unit, private val password: MutableState<String>, private val localError: MutableState<String?>, private val mode: MutableState<LoginMode>) : () -> Unit {
  override fun invoke() {
    password.value = ""
    localError.value = null
    onClearError()
    mode.value = LoginMode.QR
  }
}
