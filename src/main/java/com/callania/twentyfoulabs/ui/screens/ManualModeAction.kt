/*
 * Switches the screen to manual login after clearing the local and caller errors, so the new mode
 * starts without an old message.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class ManualModeAction(
	private val onClearError: () -> Unit,
	private val localError: MutableState<String?>,
	private val mode: MutableState<LoginMode>
) : () -> Unit {
	override fun invoke() {
		localError.value = null
		onClearError()
		mode.value = LoginMode.MANUAL
	}
}
