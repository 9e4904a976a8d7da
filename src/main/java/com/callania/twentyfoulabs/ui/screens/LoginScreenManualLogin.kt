/*
 * Manual login action that reads the email and password states when called and passes both to the
 * login callback.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginScreenManualLogin(private val onLogin: (String, String) -> Unit, private val email: MutableState<String>, private val password: MutableState<String>) : () -> Unit {
  override fun invoke() {
    onLogin(email.value, password.value)
  }
}
