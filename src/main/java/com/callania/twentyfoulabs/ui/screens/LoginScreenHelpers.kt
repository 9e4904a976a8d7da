/*
 * Each builder below passes its arguments, in the same order, to a LoginScreen function and
 * returns the result typed as a plain lambda, so callers get handlers bound to their state
 * holders. openQrScanner first clears the local and caller errors. It then either launches
 * QrScannerActivity for a result or only requests the camera permission.
 */
package com.callania.twentyfoulabs.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import com.callania.twentyfoulabs.qr.QrScannerActivity

// Click-handler builders used by LoginScreenContent, and the QR scanner opener behind
// LoginScreenOpenQrScanner. The state lives in MutableState holders owned by the caller.

/** Secondary text colour of the login screens. */
val LoginMuted = Color(0xFF8FAEC7)

/**
 * Clears the errors, then opens the QR scanner, asking for the camera permission first when it
 * is not granted (the permission launcher opens the scanner once granted).
 */
fun openQrScanner(
    onClearError: () -> Unit,
    context: Context,
    qrLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    localError: MutableState<String?>,
) {
    // Both errors are cleared first, so an old message is not left showing behind the scanner or
    // the permission prompt.
    localError.value = null
    onClearError()
    // Checked on every call, so a permission revoked in system settings leads to the request
    // again.
    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED
    if (granted) {
        // The launcher's callback receives RESULT_OK with the decoded text in the "qr_value"
        // extra, or RESULT_CANCELED when the user leaves with Back.
        qrLauncher.launch(Intent(context, QrScannerActivity::class.java))
    } else {
        // Only the permission is requested in this call; the scanner is not opened here.
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * The declared return type requires LoginScreenOpenQrScanner(...) to be a function taking no
 * arguments.
 */
internal fun qrScanClick(
    onClearError: () -> Unit,
    context: Context,
    qrLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    localError: MutableState<String?>,
): () -> Unit = LoginScreenOpenQrScanner(onClearError, context, qrLauncher, cameraPermissionLauncher, localError)

internal fun qrBackClick(onClearError: () -> Unit, localError: MutableState<String?>, mode: MutableState<LoginMode>): () -> Unit =
    LoginScreenSwitchToManual(onClearError, localError, mode)

/**
 * This is the only builder that also receives the current AuthUiState.
 */
internal fun pinDigitInput(
    state: AuthUiState,
    onClearError: () -> Unit,
    pin: MutableState<String>,
    localError: MutableState<String?>,
): (String) -> Unit = LoginScreenPinDigitAdded(state, onClearError, pin, localError)

internal fun pinDelete(onClearError: () -> Unit, pin: MutableState<String>, localError: MutableState<String?>): () -> Unit =
    LoginScreenPinBackspace(onClearError, pin, localError)

/**
 * Unlike the other submit and input builders, this one takes no error-clearing callback.
 */
internal fun pinSubmit(onQrLogin: (String, String) -> Unit, pin: MutableState<String>, qrToken: MutableState<String>): () -> Unit =
    LoginScreenQrLogin(onQrLogin, pin, qrToken)

internal fun pinCancelClick(
    onClearError: () -> Unit,
    pin: MutableState<String>,
    qrToken: MutableState<String>,
    localError: MutableState<String?>,
    mode: MutableState<LoginMode>,
): () -> Unit = LoginScreenQrReset(onClearError, pin, qrToken, localError, mode)

internal fun emailChange(onClearError: () -> Unit, email: MutableState<String>): (String) -> Unit =
    LoginScreenEmailChanged(onClearError, email)

internal fun passwordChange(onClearError: () -> Unit, password: MutableState<String>): (String) -> Unit =
    LoginScreenPasswordChanged(onClearError, password)

internal fun manualLoginClick(
    onLogin: (String, String) -> Unit,
    email: MutableState<String>,
    password: MutableState<String>,
): () -> Unit = LoginScreenManualLogin(onLogin, email, password)

/**
 * Receives the password holder but not the email holder.
 */
internal fun manualBackClick(
    onClearError: () -> Unit,
    password: MutableState<String>,
    localError: MutableState<String?>,
    mode: MutableState<LoginMode>,
): () -> Unit = LoginScreenManualToQr(onClearError, password, localError, mode)
