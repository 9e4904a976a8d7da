/*
 * Returns to QR mode with a blank slate: clears the PIN, the token and both errors before
 * switching the mode, so a new scan and PIN entry start empty.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class QrResetAction(
	private val onClearError: () -> Unit,
	private val pin: MutableState<String>,
	private val qrToken: MutableState<String>,
	private val localError: MutableState<String?>,
	private val mode: MutableState<LoginMode>
) : () -> Unit {
	override fun invoke() {
		pin.value = ""
		qrToken.value = ""
		localError.value = null
		onClearError()
		mode.value = LoginMode.QR
	}
}
