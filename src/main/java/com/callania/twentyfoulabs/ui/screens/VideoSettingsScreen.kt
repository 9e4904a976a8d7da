/*
 * Renders the video settings screen from the view model's UI state flow as a loading indicator, a
 * status message with one button, or, once a configuration is loaded, a scrolling list of editable
 * sections. Each edit becomes a VideoConfigEvent sent through viewModel.onEvent, so the screen
 * keeps no copy of the configuration apart from the quality dialog's draft. That draft lives in
 * remembered state inside VideoQualityDialog and reaches the view model only through the dialog's
 * confirm action. The connection test and test stream states come from their own flows and are
 * drawn beside the form.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.callania.twentyfoulabs.data.model.CameraConfig
import com.callania.twentyfoulabs.data.model.CameraFacing
import com.callania.twentyfoulabs.data.model.VideoQualityConfig
import com.callania.twentyfoulabs.data.model.VideoResolution
import com.callania.twentyfoulabs.data.model.WebRTCServerConfig

/**
 * Video settings: WHIP server, camera, quality, connection test and test stream; nothing is stored
 * until "Guardar".
 */
@Composable
fun VideoSettingsScreen(
    viewModel: VideoConfigViewModel,
    navigationIcon: @Composable () -> Unit = {},
) {
    // Each collected flow recomposes the screen when it emits, and uiState alone decides which of
    // the four branches below is shown.
    val uiState by viewModel.uiState.collectAsState()
    // This flow is kept as the State holder rather than unwrapped with by, and the holder itself
    // is handed to TestConnectionContent.
    val testConnectionState = viewModel.testConnectionState.collectAsState()
    val testStreamState by viewModel.testStreamState.collectAsState()
    // This flag is screen-local: it lives only while this composable is in composition and is not
    // part of the view model state.
    var showQualityDialog by remember { mutableStateOf(false) }

    M530Scaffold(title = "Configuraci\u00f3n de video", navigationIcon = navigationIcon) {
        // Binding uiState to state lets the branches below read message and config through smart
        // casts.
        when (val state = uiState) {
            VideoConfigUiState.Loading -> LoadingContent()
            is VideoConfigUiState.Error ->
                StatusMessage(state.message, true, "Reintentar") { viewModel.onEvent(VideoConfigEvent.Cancel) }
            // Like the retry button on Error, this button sends Cancel, so both status screens
            // leave through the same event.
            VideoConfigUiState.Saved ->
                StatusMessage("Configuraci\u00f3n guardada", false, "Seguir editando") { viewModel.onEvent(VideoConfigEvent.Cancel) }
            is VideoConfigUiState.Success -> {
                // The fields below are controlled by this config, so a typed change appears on
                // screen only after uiState emits a Success that carries the updated copy.
                val config = state.config
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        ServerSection(config.webrtcServer) { viewModel.onEvent(VideoConfigEvent.UpdateServerConfig(it)) }
                    }
                    item {
                        CameraSection(config.camera) { viewModel.onEvent(VideoConfigEvent.UpdateCameraConfig(it)) }
                    }
                    item {
                        // This section only displays values; all quality editing goes through the
                        // dialog that this flag opens.
                        QualitySection(config.video) { showQualityDialog = true }
                    }
                    item { VideoConfigCardItem(config) }
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(18.dp),
                            colors = CardDefaults.cardColors(containerColor = LoginSurface),
                        ) {
                            TestConnectionContent(testConnectionState, viewModel)
                        }
                    }
                    item {
                        // The same TestStream event is sent whether the button currently reads
                        // start or stop.
                        TestStreamSection(testStreamState) { viewModel.onEvent(VideoConfigEvent.TestStream) }
                    }
                    item {
                        SaveCancelRow(
                            onCancel = { viewModel.onEvent(VideoConfigEvent.Cancel) },
                            onSave = { viewModel.onEvent(VideoConfigEvent.SaveConfig) },
                        )
                    }
                }
                // The dialog is composed only while the flag is set, so its remembered draft is
                // dropped on close and rebuilt from config.video on the next opening.
                if (showQualityDialog) {
                    VideoQualityDialog(
                        config = config.video,
                        onDismiss = { showQualityDialog = false },
                        onConfirm = {
                            viewModel.onEvent(VideoConfigEvent.UpdateVideoQuality(it))
                            showQualityDialog = false
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun ServerSection(server: WebRTCServerConfig, onChange: (WebRTCServerConfig) -> Unit) {
    SectionCard("Servidor WebRTC") {
        // Each keystroke sends a full copy of server with one field changed. The URL is trimmed
        // every time, so leading and trailing spaces never reach the config: " media.local "
        // arrives as "media.local".
        OutlinedTextField(
            value = server.serverUrl,
            onValueChange = { onChange(server.copy(serverUrl = it.trim())) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Servidor") },
            singleLine = true,
        )
        // Non-digits are dropped, at most five digits are kept, and an empty result becomes 0. For
        // example, "80a89" gives 8089 and "1234567" gives 12345. Clearing the field stores 0,
        // which shows as "0", so typing 5 next yields "05" and stores 5; values up to 99999 pass
        // through.
        OutlinedTextField(
            value = server.serverPort.toString(),
            onValueChange = { onChange(server.copy(serverPort = it.filter(Char::isDigit).take(5).toIntOrNull() ?: 0)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Puerto") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        OutlinedTextField(
            value = server.streamName,
            onValueChange = { onChange(server.copy(streamName = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nombre del stream") },
            singleLine = true,
        )
        OutlinedTextField(
            value = server.username,
            onValueChange = { onChange(server.copy(username = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Usuario") },
            singleLine = true,
        )
        // Only the display is masked; the copy sent to onChange holds the typed text as is.
        OutlinedTextField(
            value = server.password,
            onValueChange = { onChange(server.copy(password = it)) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Contrase\u00f1a") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
    }
}

@Composable
private fun CameraSection(camera: CameraConfig, onChange: (CameraConfig) -> Unit) {
    SectionCard("C\u00e1mara") {
        // A row is marked when its facing equals camera.cameraFacing, and choosing a row sends a
        // copy with that facing.
        listOf(
            CameraFacing.FRONT to "Frontal",
            CameraFacing.BACK to "Trasera",
            CameraFacing.EXTERNAL to "Externa",
        ).forEach { (facing, label) ->
            OptionRow(label, camera.cameraFacing == facing) { onChange(camera.copy(cameraFacing = facing)) }
        }
    }
}

@Composable
private fun QualitySection(video: VideoQualityConfig, onEdit: () -> Unit) {
    SectionCard("Calidad de video") {
        Text("Resoluci\u00f3n: ${video.resolution.label}")
        Text("Cuadros por segundo: ${video.frameRate}")
        // bitrate is divided by one million and shown with one decimal, so 2_500_000 shows as 2.5.
        // format uses the default locale, so the separator may be a comma.
        Text("Bitrate: ${"%.1f".format(video.bitrate / 1_000_000.0)} Mbps")
        // This uses integer division: 150 seconds show as 2 min, and anything under 60 seconds
        // shows as 0 min.
        Text("Detenci\u00f3n autom\u00e1tica: ${video.autoStopTimeSeconds / 60} min")
        OutlinedButton(onClick = onEdit) { Text("Editar calidad") }
    }
}

@Composable
private fun TestStreamSection(state: TestStreamState, onToggle: () -> Unit) {
    SectionCard("Prueba de transmisi\u00f3n") {
        // Idle shows no message, only the button.
        when (state) {
            TestStreamState.Idle -> Unit
            TestStreamState.Starting -> Text("Iniciando transmisi\u00f3n de prueba...")
            is TestStreamState.Active -> Text(state.message, color = Green)
            is TestStreamState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
            TestStreamState.Stopped -> Text("Transmisi\u00f3n de prueba detenida")
        }
        // The button is disabled only while Starting, so no second toggle is sent during startup;
        // in Error or Stopped it offers to start again.
        Button(
            onClick = onToggle,
            enabled = state !is TestStreamState.Starting,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
        ) {
            Text(if (state is TestStreamState.Active) "Detener transmisi\u00f3n de prueba" else "Iniciar transmisi\u00f3n de prueba")
        }
    }
}

// Edits a copy of the quality settings; the selection is applied only through "Aceptar".
@Composable
private fun VideoQualityDialog(
    config: VideoQualityConfig,
    onDismiss: () -> Unit,
    onConfirm: (VideoQualityConfig) -> Unit,
) {
    // These drafts are remembered without keys, so they start from config once per opening and
    // ignore any later change to config while the dialog stays open.
    val selectedResolution = remember { mutableStateOf(config.resolution) }
    val selectedFrameRate = remember { mutableStateOf(config.frameRate) }
    val selectedBitrate = remember { mutableStateOf(config.bitrate) }
    // The text is held apart from selectedBitrate so whatever is typed, such as "2.", stays in the
    // field. 2_500_000 starts as "2.5" and 3_000_000 as "3.0".
    val bitrateText = remember { mutableStateOf((config.bitrate / 1_000_000.0).toString()) }
    // Integer division again, so 90 seconds start as "1".
    val autoStopMinutes = remember { mutableStateOf((config.autoStopTimeSeconds / 60).toString()) }
    // This is rebuilt on each recomposition from config and the selectedBitrate holder, and it is
    // called with each new text right after bitrateText is set. It is selectedBitrate, not the
    // text, that goes to the confirm action.
    val bitrateInput = BitrateInputAction(config, selectedBitrate)

    // Tapping outside, pressing back and choosing "Descartar" all call onDismiss, which in the
    // caller only hides the dialog, so the draft is thrown away. The confirm action gets the
    // original config and every draft holder.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ajustes de calidad") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text("Resoluci\u00f3n", fontWeight = FontWeight.Bold)
                // Each VideoResolution entry gets one row, and clicks go to
                // VideoResolutionSelectAction together with the draft holder.
                VideoResolution.entries.forEach { resolution ->
                    OptionRow(
                        resolution.label,
                        selectedResolution.value == resolution,
                        VideoResolutionSelectAction(resolution, selectedResolution),
                    )
                }
                Text("Cuadros por segundo", fontWeight = FontWeight.Bold)
                // Only these four rates are offered, so a stored rate such as 25 leaves every row
                // unmarked until one is chosen.
                listOf(15, 24, 30, 60).forEach { fps ->
                    OptionRow("$fps fps", selectedFrameRate.value == fps, FrameRateSelectAction(fps, selectedFrameRate))
                }
                OutlinedTextField(
                    value = bitrateText.value,
                    onValueChange = {
                        bitrateText.value = it
                        bitrateInput(it)
                    },
                    label = { Text("Bitrate (Mbps)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                // The minutes holder is handed to AutoStopInputAction as the change handler, so
                // the field shows whatever that handler stores there.
                OutlinedTextField(
                    value = autoStopMinutes.value,
                    onValueChange = AutoStopInputAction(autoStopMinutes),
                    label = { Text("Detenci\u00f3n autom\u00e1tica (minutos)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = VideoQualityConfirmAction(
                    config,
                    onConfirm,
                    autoStopMinutes,
                    selectedResolution,
                    selectedFrameRate,
                    selectedBitrate,
                ),
            ) {
                Text("Aceptar")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Descartar") } },
    )
}
