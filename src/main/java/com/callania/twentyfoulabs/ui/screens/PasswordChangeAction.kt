/*
 * Stores the edited password text and clears the caller's error on every change.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class PasswordChangeAction(
	private val onClearError: () -> Unit,
	private val password: MutableState<String>
) : (String) -> Unit {
	override fun invoke(value: String) {
		password.value = value
		onClearError()
	}
}
