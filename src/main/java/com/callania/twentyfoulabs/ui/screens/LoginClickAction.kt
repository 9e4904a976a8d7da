/*
 * Passes the email and password values to the login callback, reading them at click time rather
 * than at construction.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class LoginClickAction(
	private val onLogin: (String, String) -> Unit,
	private val email: MutableState<String>,
	private val password: MutableState<String>
) : () -> Unit {
	override fun invoke() {
		onLogin(email.value, password.value)
	}
}
