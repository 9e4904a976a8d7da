/*
 * Stores the edited email text and clears the caller's error on every change.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class EmailChangeAction(
	private val onClearError: () -> Unit,
	private val email: MutableState<String>
) : (String) -> Unit {
	override fun invoke(value: String) {
		email.value = value
		onClearError()
	}
}
