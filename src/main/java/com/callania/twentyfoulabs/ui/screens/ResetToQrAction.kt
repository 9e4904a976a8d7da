/*
 * Leaves manual login for QR mode, clearing the typed password and both error states first; the
 * email value is kept.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class ResetToQrAction(
	private val onClearError: () -> Unit,
	private val password: MutableState<String>,
	private val localError: MutableState<String?>,
	private val mode: MutableState<LoginMode>
) : () -> Unit {
	override fun invoke() {
		password.value = ""
		localError.value = null
		onClearError()
		mode.value = LoginMode.QR
	}
}
