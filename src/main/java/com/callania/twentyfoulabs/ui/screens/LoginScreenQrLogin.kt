/*
 * QR login action that sends the scanned token and the PIN to the callback only when the PIN has
 * exactly four characters.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenQrLogin(private val onQrLogin: (String, String) -> Unit, private val pin: MutableState<String>, private val qrToken: MutableState<String>) : () -> Unit {
  override fun invoke() {
    if (pin.value.length == 4) {
      onQrLogin(qrToken.value, pin.value)
    }
  }
}
