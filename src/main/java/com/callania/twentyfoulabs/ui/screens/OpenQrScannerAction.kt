/*
 * Wraps openQrScanner as a no-argument click handler, holding the context, both activity-result
 * launchers, the error state and the clear-error callback.
 */
package com.callania.twentyfoulabs.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

private class OpenQrScannerAction(
	private val onClearError: () -> Unit,
	private val context: Context,
	private val qrLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
	private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
	private val localError: MutableState<String?>
) : () -> Unit {
	override fun invoke() {
		// Forwards every held value unchanged by name; permission checks and launching are decided
		// inside openQrScanner.
		openQrScanner(
			onClearError = onClearError,
			context = context,
			qrLauncher = qrLauncher,
			cameraPermissionLauncher = cameraPermissionLauncher,
			localError = localError
		)
	}
}
