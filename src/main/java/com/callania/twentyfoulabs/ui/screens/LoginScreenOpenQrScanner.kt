/*
 * Zero-argument action that wraps openQrScanner. It holds the context, the QR result launcher, the
 * camera permission launcher, the local error state and the clear-error callback, and passes all
 * five unchanged on each call.
 */
package com.callania.twentyfoulabs.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class LoginScreenOpenQrScanner(private val onClearError: () -> Unit, private val context: Context, private val qrLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>, private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>, private val localError: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    openQrScanner(onClearError, context, qrLauncher, cameraPermissionLauncher, localError)
  }
}
