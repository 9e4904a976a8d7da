/*
 * Runs the device login flow. On first run it asks for the device serial; after that, one card
 * switches between scanning a badge QR code, a four-digit PIN pad and a manual email/password
 * form. LoginScreen keeps the form values, the current mode and a local error in remembered state.
 * It sends login attempts upward through onLogin and onQrLogin, and it reads progress and failures
 * from the AuthUiState it is given. A QR scan goes from openQrScanner through the camera
 * permission request, when one is needed, to the scanner activity; extractQrToken parses the
 * result before the PIN step opens. PinKeyboard only emits digit and delete events, while the PIN
 * length limit and the button enabling rules live in LoginScreen.
 */
package com.callania.twentyfoulabs.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import com.callania.twentyfoulabs.qr.QrScannerActivity
import org.json.JSONObject

/**
 * Shared by LoginScreen and DeviceSerialSetup so the setup gate and the login card use the same
 * background and card colours; LoginAccent also fills the primary buttons and the entered PIN
 * dots.
 */
val LoginNavy = Color(0xFF0B1F33)
val LoginSurface = Color(0xFF132A3E)
val LoginAccent = Color(0xFF2F80ED)

/**
 * Never signs in by itself: it calls onLogin(email, password) or onQrLogin(token, pin) and relies
 * on the caller to move state through Loading, Checking or Error. onClearError is called whenever
 * the user edits input or changes mode, so a stale error from the caller disappears together with
 * localError.
 */
@Composable
fun LoginScreen(
    state: AuthUiState,
    onLogin: (String, String) -> Unit,
    onQrLogin: (String, String) -> Unit,
    onRetrySession: () -> Unit,
    onClearError: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on context, so a new DeviceIdentity is built only when the composition's context
    // changes; it is given the application context rather than the activity context.
    val deviceIdentity = remember(context) { DeviceIdentity(context.applicationContext) }
    // Read once when first composed and afterwards updated only by onConfigure below; a null value
    // means no serial is stored yet, so the setup form is shown instead of the login card.
    var configuredSerial by remember { mutableStateOf(deviceIdentity.configuredSerial()) }

    if (configuredSerial == null) {
        DeviceSerialSetup(
            onConfigure = { serial ->
                deviceIdentity.configureSerial(serial)
                configuredSerial = deviceIdentity.requireSerial()
            },
        )
        // The early return keeps the login state below from being created until a serial exists;
        // once configuredSerial is non-null, the next recomposition runs past this gate and
        // remembers the login fields for the first time.
        return
    }

    // Starts in QR mode. The moves are QR to PIN after a valid scan, QR to MANUAL through the text
    // button, and PIN or MANUAL back to QR, and each move clears both error sources.
    var mode by remember { mutableStateOf(LoginMode.QR) }
    // Prefilled, so the manual form opens with an address already entered; unlike the password, it
    // is kept when returning to QR mode.
    var email by remember { mutableStateOf("supervisor@demo.example") }
    var password by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    // Holds the token from the last valid scan and is sent with the PIN through onQrLogin; it is
    // cleared when the user goes back to scan another badge.
    var qrToken by remember { mutableStateOf("") }
    // Errors raised by this screen itself, namely a bad QR code or a refused camera permission,
    // shown apart from the caller's AuthUiState.Error message.
    var localError by remember { mutableStateOf<String?>(null) }

    // A scanner result other than RESULT_OK is ignored, so a cancelled scan leaves the mode and
    // any error unchanged.
    val qrLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing "qr_value" extra becomes an empty string, which extractQrToken rejects, so
            // this case ends in the invalid-QR message.
            val scanned = result.data?.getStringExtra("qr_value").orEmpty()
            val token = extractQrToken(scanned)
            if (token != null) {
                qrToken = token
                // A new badge always starts with an empty PIN, so digits typed for an earlier
                // token are not reused.
                pin = ""
                localError = null
                onClearError()
                mode = LoginMode.PIN
            } else {
                localError = "El QR del fotocheck no es valido"
            }
        }
    }

    // Used only when the permission is not yet granted. On grant it opens the same scanner as
    // openQrScanner; on refusal it sets a local error and stays in QR mode.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            val intent = Intent(context, QrScannerActivity::class.java)
            qrLauncher.launch(intent)
        } else {
            localError = "Se necesita permiso de camara para leer el fotocheck"
        }
    }

    // Clears both error sources before scanning. It then either launches the scanner at once or
    // asks for the camera permission first, leaving the launch to the permission callback.
    fun openQrScanner() {
        localError = null
        onClearError()
        val granted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            val intent = Intent(context, QrScannerActivity::class.java)
            qrLauncher.launch(intent)
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LoginNavy)
            .padding(14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = LoginSurface),
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "M530 COMMAND",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "GEOSATELITAL",
                    color = Color(0xFF00D7FF),
                    fontWeight = FontWeight.Bold,
                )
                // Shows the serial that passed the setup gate, so it is never null at this point.
                Text(
                    text = "Recoda M530  -  $configuredSerial",
                    color = Color(0xFF8FAEC7),
                    style = MaterialTheme.typography.labelSmall,
                )

                when (mode) {
                    LoginMode.QR -> {
                        Spacer(modifier = Modifier.height(6.dp))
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
                        // Disabled while a login or a saved-session check is running, so a scan
                        // cannot start in the middle of a request.
                        Button(
                            onClick = { openQrScanner() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(58.dp),
                            enabled = state !is AuthUiState.Loading && state !is AuthUiState.Checking,
                            colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                        ) {
                            Text(text = "ESCANEAR FOTOCHECK QR", fontWeight = FontWeight.Bold)
                        }
                        TextButton(
                            onClick = {
                                localError = null
                                onClearError()
                                mode = LoginMode.MANUAL
                            },
                        ) {
                            Text(text = "Ingreso administrativo manual")
                        }
                    }

                    LoginMode.PIN -> {
                        Text(
                            text = "Fotocheck reconocido",
                            color = Color(0xFF4ADE80),
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = "Ingrese su PIN de 4 digitos",
                            color = Color.White,
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Draws one dot per PIN position, filled when its index is below the
                            // PIN length; with pin "12", the first two of the four dots are
                            // filled.
                            repeat(4) { index ->
                                val active = index < pin.length
                                Box(
                                    modifier = Modifier
                                        .size(22.dp)
                                        .background(
                                            if (active) LoginAccent else Color(0xFF30495F),
                                            RoundedCornerShape(11.dp),
                                        ),
                                )
                            }
                        }
                        PinKeyboard(
                            onDigit = { digit ->
                                if (state !is AuthUiState.Loading && pin.length < 4) {
                                    pin += digit
                                    localError = null
                                    onClearError()
                                }
                            },
                            onDelete = {
                                pin = pin.dropLast(1)
                                localError = null
                                onClearError()
                            },
                        )
                        // Enabled only with exactly four digits and no request or session check
                        // running; qrToken is the value stored by the scan result handler.
                        Button(
                            onClick = { onQrLogin(qrToken, pin) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(52.dp),
                            enabled = pin.length == 4 &&
                                state !is AuthUiState.Loading &&
                                state !is AuthUiState.Checking,
                            colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                        ) {
                            Text(text = if (state is AuthUiState.Loading) "VALIDANDO..." else "CONFIRMAR FOTOCHECK")
                        }
                        Text(
                            text = if (state is AuthUiState.Error) "ERROR: ${state.message}" else "PRUEBA VISUAL: ZONA DE MENSAJES",
                            color = Color.Yellow,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Resets the PIN and the token together, so the next scan starts from an
                        // empty PIN step.
                        TextButton(
                            onClick = {
                                pin = ""
                                qrToken = ""
                                localError = null
                                onClearError()
                                mode = LoginMode.QR
                            },
                        ) {
                            Text(text = "Escanear otro fotocheck")
                        }
                    }

                    LoginMode.MANUAL -> {
                        Text(
                            text = "Acceso administrativo",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                        )
                        OutlinedTextField(
                            value = email,
                            onValueChange = {
                                email = it
                                onClearError()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(text = "Correo") },
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Filled.Email,
                                    contentDescription = null,
                                )
                            },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        )
                        OutlinedTextField(
                            value = password,
                            onValueChange = {
                                password = it
                                onClearError()
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(text = "Clave") },
                            leadingIcon = {
                                Icon(
                                    imageVector = Icons.Filled.Lock,
                                    contentDescription = null,
                                )
                            },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                        )
                        // Sends the fields exactly as typed, with no trimming or checks here; the
                        // caller decides what is accepted.
                        Button(
                            onClick = { onLogin(email, password) },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            enabled = state !is AuthUiState.Loading && state !is AuthUiState.Checking,
                            colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                        ) {
                            Text(text = if (state is AuthUiState.Loading) "ENTRANDO..." else "INGRESAR EN MODO PRUEBAS")
                        }
                        // Clears the password but keeps the email, so reopening manual mode shows
                        // the same address.
                        TextButton(
                            onClick = {
                                password = ""
                                localError = null
                                onClearError()
                                mode = LoginMode.QR
                            },
                        ) {
                            Text(text = "Volver al escaneo QR")
                        }
                    }
                }

                // Local errors are shown in every mode, below the mode-specific content.
                localError?.let { errorText ->
                    Text(
                        text = errorText,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                if (state is AuthUiState.Error) {
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // Because of the else-if, the retry button appears only in the Error state and
                // never together with the session-check spinner.
                if (state is AuthUiState.Checking) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Validando sesion guardada...",
                            color = Color(0xFFB7CEE1),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                } else if (state is AuthUiState.Error) {
                    TextButton(onClick = onRetrySession) {
                        Text(text = "Reintentar validacion de sesion")
                    }
                }
            }
        }
    }
}

/**
 * Lays out digits 1 to 9 in three rows, then a bottom row holding a spacer, 0 and delete. The
 * spacer has the same weight as a key, so 0 sits under 8 and delete under 9. It keeps no state and
 * passes each press to onDigit as a one-character string, or to onDelete.
 */
@Composable
fun PinKeyboard(
    onDigit: (String) -> Unit,
    onDelete: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
        ).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) on each key splits the row width evenly among the three buttons after
                // the 8 dp gaps.
                row.forEach { digit ->
                    Button(
                        onClick = { onDigit(digit) },
                        modifier = Modifier
                            .weight(1f)
                            .height(54.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF21415D)),
                    ) {
                        Text(text = digit, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Spacer(modifier = Modifier.weight(1f))
            Button(
                onClick = { onDigit("0") },
                modifier = Modifier
                    .weight(1f)
                    .height(54.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF21415D)),
            ) {
                Text(text = "0", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
            OutlinedButton(
                onClick = onDelete,
                modifier = Modifier
                    .weight(1f)
                    .height(54.dp),
            ) {
                Text(text = "BORRAR")
            }
        }
    }
}

// Accepts either a bare "SRN-..." token or a JSON payload carrying it under "qr_token".
private fun extractQrToken(rawValue: String): String? {
    // Trimming first lets padded scanner output such as "  SRN-123 " pass; a blank value returns
    // null at once.
    val value = rawValue.trim()
    if (value.isBlank()) {
        return null
    }
    if (value.startsWith("SRN-")) {
        // A bare token must have something after the prefix: "SRN-7" has length 5 and is returned,
        // while "SRN-" alone has length 4 and gives null.
        return value.takeIf { it.length > 4 }
    }
    // Text that is not a JSON object makes JSONObject throw, and runCatching turns that into null.
    // A JSON object without "qr_token" gives an empty string from optString, which the check below
    // rejects. For example, {"qr_token":" SRN-9 "} yields "SRN-9".
    val json = runCatching { JSONObject(value).optString("qr_token").trim() }.getOrNull()
    return json?.takeIf { it.startsWith("SRN-") && it.length > 4 }
}

/**
 * Shown instead of the login card until a serial is stored. Both states are kept as MutableState
 * objects and passed as such to DeviceSerialSetupSerialChanged and DeviceSerialSetupConfigure,
 * while the delegated vals below give plain reads for the UI.
 */
@Composable
private fun DeviceSerialSetup(onConfigure: (String) -> Unit) {
    val serialState = remember { mutableStateOf("") }
    val serialErrorState = remember { mutableStateOf<String?>(null) }
    val serial by serialState
    val serialError by serialErrorState

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LoginNavy)
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = LoginSurface),
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Configuraci\u00f3n inicial M530",
                    color = Color.White,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = "Ingrese el serial f\u00edsico registrado en el backend.",
                    color = Color.White,
                )
                OutlinedTextField(
                    value = serial,
                    onValueChange = DeviceSerialSetupSerialChanged(serialState, serialErrorState),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Serial del dispositivo") },
                    singleLine = true,
                )
                serialError?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // Recomputed on each recomposition from the current text. The button stays
                // disabled until the text is M530 followed by at least one uppercase letter or
                // digit: "M530AB12" passes, while "M530", "m530ab" or any value containing spaces
                // do not.
                val ready = serial.matches(Regex("^M530[A-Z0-9]+$"))
                Button(
                    onClick = DeviceSerialSetupConfigure(onConfigure, serialState, serialErrorState),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = ready,
                ) {
                    Text(text = "CONFIGURAR")
                }
            }
        }
    }
}
