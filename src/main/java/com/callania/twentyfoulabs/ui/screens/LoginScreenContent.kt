/*
 * Draws the login form inside a scrolling column and switches between three flows based on the
 * shared mode state: QR scan, PIN entry and manual email and password access. The caller owns
 * every MutableState passed in. This function reads those states to draw the screen and passes
 * them to handler-building functions, whose returned lambdas become the click and input callbacks.
 * AuthUiState decides what is enabled and shown: Loading and Checking disable the submit buttons,
 * Error adds its message and a retry button, and Checking adds a spinner. Errors from localError
 * and from the auth state are listed below the active flow.
 */
package com.callania.twentyfoulabs.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Private, so only code in this file can call it, and the ColumnScope receiver means callers must
 * invoke it from inside a Column.
 */
@Composable
private fun ColumnScope.LoginScreenContent(
    state: AuthUiState,
    localError: MutableState<String?>,
    onClearError: () -> Unit,
    mode: MutableState<LoginMode>,
    pin: MutableState<String>,
    onQrLogin: (qrToken: String, pin: String) -> Unit,
    qrToken: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    onLogin: (String, String) -> Unit,
    onRetrySession: () -> Unit,
    context: Context,
    qrLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // Scrolling keeps the PIN keypad, submit button and any error lines reachable on short
    // screens, and spacedBy puts 12.dp between every child, error texts included.
    Column(
        modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "M530 COMMAND",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(text = "GEOSATELITAL", color = Color(0xFF00D7FF), fontWeight = FontWeight.Bold)
        Text(
            text = "Recoda M530  -  BC-M530-001",
            color = Color(0xFF8FAEC7),
            style = MaterialTheme.typography.labelSmall,
        )

        // Reading mode.value during composition means that when any handler writes a new
        // LoginMode, the screen recomposes into that mode's branch.
        when (mode.value) {
            LoginMode.QR -> {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Inicio de turno",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Escanee el QR del fotocheck del sereno",
                    color = Color(0xFFB7CEE1),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The scanner can't be started while a login is running (Loading) or while a saved
                // session is being checked (Checking).
                Button(
                    onClick = qrScanClick(onClearError, context, qrLauncher, cameraPermissionLauncher, localError),
                    modifier = Modifier.fillMaxWidth().height(58.dp),
                    enabled = state !is AuthUiState.Loading && state !is AuthUiState.Checking,
                    colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                ) {
                    Text("ESCANEAR QR", fontWeight = FontWeight.Bold)
                }
                // The returned handler receives mode and localError, so leaving this flow can
                // change both the active flow and the error shown.
                TextButton(onClick = qrBackClick(onClearError, localError, mode)) {
                    Text("Acceso administrativo", color = LoginMuted)
                }
            }

            LoginMode.PIN -> {
                Text(
                    text = "Fotocheck reconocido",
                    color = Color(0xFF4ADE80),
                    fontWeight = FontWeight.Bold,
                )
                Text(text = "Ingrese su PIN de 4 digitos", color = Color.White)
                // One dot per PIN digit, filled as digits are entered
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A dot is filled when its index is below the PIN length: with pin "12", dots
                    // 0 and 1 are filled and dots 2 and 3 stay unfilled; any length of 4 or more
                    // fills all four.
                    repeat(4) { index ->
                        val filled = index < pin.value.length
                        // The 11.dp corner radius is half of the 22.dp size, so each box is drawn
                        // as a circle.
                        Box(
                            modifier =
                                Modifier
                                    .size(22.dp)
                                    .background(
                                        if (filled) LoginAccent else Color(0xFF30495F),
                                        RoundedCornerShape(11.dp),
                                    ),
                        )
                    }
                }
                // Only the digit handler also receives the current auth state. Both handlers get
                // onClearError and localError, so editing the PIN can clear the shown error.
                PinKeyboard(
                    onDigit = pinDigitInput(state, onClearError, pin, localError),
                    onDelete = pinDelete(onClearError, pin, localError),
                )
                // Submit needs exactly four characters, so "123" or "12345" keeps it disabled.
                // pinSubmit pairs the PIN with the qrToken kept from the earlier scan for
                // onQrLogin.
                Button(
                    onClick = pinSubmit(onQrLogin, pin, qrToken),
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled =
                        pin.value.length == 4 &&
                            state !is AuthUiState.Loading &&
                            state !is AuthUiState.Checking,
                    colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                ) {
                    // The label changes only for Loading; during Checking the button is disabled
                    // but keeps its normal text.
                    Text(
                        if (state is AuthUiState.Loading) "VERIFICANDO..." else "ENTRAR AL INICIO DE TURNO",
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Cancelling receives pin, qrToken, mode and localError, so it can discard the
                // scanned token and the typed PIN before the flow changes.
                TextButton(onClick = pinCancelClick(onClearError, pin, qrToken, localError, mode)) {
                    Text("Cancelar, escanear otro QR", color = LoginMuted)
                }
            }

            LoginMode.MANUAL -> {
                Text(
                    text = "Acceso administrativo",
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
                // Every keystroke goes through emailChange, which also gets onClearError, so
                // typing can clear an earlier auth error.
                OutlinedTextField(
                    value = email.value,
                    onValueChange = emailChange(onClearError, email),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Email") },
                    leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                    keyboardOptions =
                        KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                        ),
                    singleLine = true,
                )
                // PasswordVisualTransformation masks only what is displayed; password.value keeps
                // the real characters that are passed on at submit.
                OutlinedTextField(
                    value = password.value,
                    onValueChange = passwordChange(onClearError, password),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Contrasena") },
                    leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                )
                // manualLoginClick builds the click from the email and password states. Unlike the
                // other handlers, it is not given onClearError or localError.
                Button(
                    onClick = manualLoginClick(onLogin, email, password),
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = state !is AuthUiState.Loading && state !is AuthUiState.Checking,
                    colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                ) {
                    // The same Loading check as in the PIN flow changes only the label; the
                    // enabled rule above already blocks repeat submits.
                    Text(
                        if (state is AuthUiState.Loading) "INICIANDO..." else "INGRESAR",
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The back handler receives password but not email, so only the password state is
                // passed for this transition.
                TextButton(onClick = manualBackClick(onClearError, password, localError, mode)) {
                    Text("Volver al inicio de turno", color = LoginMuted)
                }
            }
        }

        // The local error line appears only when non-null and is placed independently of the mode
        // branch above, so it stays visible across flow switches until a handler clears it.
        localError.value?.let { error ->
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Smart casting to Error exposes message. This line can show at the same time as the local
        // error, giving two stacked error texts.
        if (state is AuthUiState.Error) {
            Text(
                text = state.message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Checking and Error are separate subclasses, so at most one of the spinner row or the
        // retry button is drawn.
        if (state is AuthUiState.Checking) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "Validando sesion guardada...",
                    color = Color(0xFFB7CEE1),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else if (state is AuthUiState.Error) {
            // Retry calls onRetrySession directly, without clearing localError or changing mode.
            TextButton(onClick = onRetrySession) {
                Text("Reintentar sesion", color = LoginMuted)
            }
        }
    }
}
