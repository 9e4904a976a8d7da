/*
 * Submits the scanned QR token with the PIN only when exactly four PIN digits are present;
 * otherwise the click does nothing.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

private class QrLoginAction(
	private val onQrLogin: (String, String) -> Unit,
	private val pin: MutableState<String>,
	private val qrToken: MutableState<String>
) : () -> Unit {
	override fun invoke() {
		if (pin.value.length == 4) {
			onQrLogin(qrToken.value, pin.value)
		}
	}
}
