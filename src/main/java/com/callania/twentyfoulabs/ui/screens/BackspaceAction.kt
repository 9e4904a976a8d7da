/*
 * Removes the last PIN character and clears both the local and the caller's error; an empty PIN is
 * left untouched.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class BackspaceAction(
	private val onClearError: () -> Unit,
	private val pin: MutableState<String>,
	private val localError: MutableState<String?>
) : () -> Unit {
	override fun invoke() {
		if (pin.value.isNotEmpty()) {
			pin.value = pin.value.dropLast(1)
			localError.value = null
			onClearError()
		}
	}
}
