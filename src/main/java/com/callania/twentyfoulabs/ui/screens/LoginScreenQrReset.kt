/*
 * Restarts the QR login flow. It empties the PIN and the scanned token, clears the local error and
 * the callback-held error, and sets the mode to QR.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenQrReset(private val onClearError: () -> Unit, private val pin: MutableState<String>, private val qrToken: MutableState<String>, private val localError: MutableState<String?>, private val mode: MutableState<LoginMode>) : () -> Unit {
  override fun invoke() {
    pin.value = ""
    qrToken.value = ""
    localError.value = null
    onClearError()
    mode.value = LoginMode.QR
  }
}
