/*
 * Renders the main command screen and the building blocks shared with the settings screens.
 * MainScreen collects four view-model flows and passes their values to cards. Taps go either to
 * the view model through action objects such as TriggerSosAction or StartPttAction, or to the
 * navigation callbacks it is given. Two pieces of state live in the composition: whether the admin
 * lock dialog is shown and whether PTT is held. LocalPreview ties a WebRTC SurfaceViewRenderer to
 * the composition, initialising it with the view model's EGL context and handing it to
 * SosPreviewDisposable for release.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.callania.twentyfoulabs.data.model.NetworkPriority
import com.callania.twentyfoulabs.data.network.NetworkMonitor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.webrtc.SurfaceViewRenderer

/** Lock icon tint in MainTopBarActions while locked. */
val Amber = Color(0xFFFFB300)

/** Lock icon tint in MainTopBarActions while unlocked; also used for success messages. */
val Green = Color(0xFF4ADE80)

/**
 * Fill colour of both the SOS button and the Detener SOS button.
 */
private val SosRed = Color(0xFFD32F2F)

// Dark Material 3 scheme from the login colours, shared by the main and settings screens.
private val M530ColorScheme = darkColorScheme(
    primary = LoginAccent,
    onPrimary = Color.White,
    background = LoginNavy,
    surface = LoginSurface,
)

/**
 * Main screen: network and device status, video streaming with local preview, quick actions
 * (SOS, video, PTT, photo) and the entries to the settings screens, closed while locked.
 */
@Composable
fun MainScreen(
    viewModel: MainViewModel,
    adminLockViewModel: AdminLockViewModel,
    onLogout: () -> Unit,
    onOpenPhotoCamera: () -> Unit,
    onOpenVideoCamera: () -> Unit,
    onOpenVideoSettings: () -> Unit,
    onOpenConnectionSettings: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Kept as a State holder, not delegated, because MainTopBarActions receives the holder itself.
    val isLocked = viewModel.isLocked.collectAsState()
    val deviceStatus by viewModel.deviceStatus.collectAsState()
    // Kept as a State holder because SosQuickAction receives the holder rather than one value.
    val streamingState = viewModel.streamingState.collectAsState()
    val showLockDialog = remember { mutableStateOf(false) }
    // Only StartPttAction and StopPttAction, which receive this holder, change it; hardware PTT
    // broadcasts go through M530PttReceiver and never touch it. Being remember rather than
    // rememberSaveable, it resets to false when the activity is recreated.
    val pttPressed = remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // MainTopBarActions returns a RowScope lambda, invoked here with the top bar's actions row.
    M530Scaffold(
        title = "M530 COMMAND",
        actions = { MainTopBarActions(onLogout, viewModel, isLocked, showLockDialog).invoke(this) },
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            NetworkStatusCard(uiState)
            DeviceStatusCard(deviceStatus, RefreshDeviceStatusAction(viewModel))
            StreamingCard(viewModel, streamingState.value)

            SectionCard("Acciones r\u00e1pidas") {
                Button(
                    onClick = TriggerSosAction(viewModel),
                    modifier = Modifier.fillMaxWidth().height(58.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = SosRed),
                ) {
                    Text("SOS", fontWeight = FontWeight.Bold)
                }
                // Connecting counts as running, so the label already reads "Detener video" while
                // the stream connects; StreamingCard shows the preview for the same two states.
                val videoRunning = streamingState.value is StreamingState.Active ||
                    streamingState.value is StreamingState.Connecting
                // The handler is picked again on each recomposition, so PTT works as
                // tap-to-toggle: the first tap starts it, the next tap stops it.
                val pttAction: () -> Unit =
                    if (pttPressed.value) StopPttAction(viewModel, pttPressed) else StartPttAction(viewModel, pttPressed)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The label follows videoRunning, but whether the tap starts or stops video is
                    // up to SosQuickAction, which receives the streaming state holder and the
                    // camera callback.
                    Button(
                        onClick = SosQuickAction(viewModel, onOpenVideoCamera, streamingState),
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                    ) {
                        Text(if (videoRunning) "Detener video" else "Video")
                    }
                    Button(
                        onClick = pttAction,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = if (pttPressed.value) Amber else LoginAccent),
                    ) {
                        Text(if (pttPressed.value) "Soltar PTT" else "PTT")
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Takes a photo in place with the composition's lifecycle owner; the outlined
                    // button beside it navigates to the photo camera instead.
                    Button(
                        onClick = { viewModel.capturePhotoFromUi(lifecycleOwner) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
                    ) {
                        Text("Tomar foto")
                    }
                    OutlinedButton(onClick = onOpenPhotoCamera, modifier = Modifier.weight(1f)) {
                        Text("C\u00e1mara de fotos")
                    }
                }
            }

            SectionCard("Configuraci\u00f3n") {
                // showLockDialog is turned on only by MainTopBarActions, which holds it, and off
                // by onDismiss below; while locked, both settings buttons are disabled.
                if (isLocked.value) {
                    Text(
                        text = "Bloqueado: desbloquee con el PIN de administrador para abrir la configuraci\u00f3n",
                        color = Amber,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                OutlinedButton(
                    onClick = onOpenVideoSettings,
                    enabled = !isLocked.value,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Configuraci\u00f3n de video")
                }
                OutlinedButton(
                    onClick = onOpenConnectionSettings,
                    enabled = !isLocked.value,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Configuraci\u00f3n de conexi\u00f3n")
                }
            }
        }

        // Composed after the Column in the same scaffold box, so the lock screen is drawn over the
        // content.
        if (showLockDialog.value) {
            AdminLockScreen(
                viewModel = adminLockViewModel,
                isLocked = isLocked.value,
                onDismiss = { showLockDialog.value = false },
            )
        }
    }
}

@Composable
private fun NetworkStatusCard(state: MainUiState) {
    SectionCard("Estado de red") {
        when (state) {
            MainUiState.Loading -> Text("Cargando estado de red...")
            is MainUiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
            is MainUiState.Success -> {
                val fallback = state.fallbackState
                // The when lists every NetworkType with no else, so a new type fails to compile
                // until it gets a label.
                val active = when (fallback.activeConnection) {
                    NetworkMonitor.NetworkType.WIFI -> "Wi-Fi"
                    NetworkMonitor.NetworkType.MOBILE -> "Datos m\u00f3viles"
                    NetworkMonitor.NetworkType.NONE -> "Sin conexi\u00f3n"
                }
                Text("Conexi\u00f3n activa: $active")
                Text("Internet por Wi-Fi: ${if (fallback.wifiHasInternet) "S\u00ed" else "No"}")
                Text("Datos m\u00f3viles: ${if (fallback.mobileDataEnabled) "Activados" else "Desactivados"}")
                if (fallback.isFallbackActive) {
                    Text("Respaldo activo: el Wi-Fi no tiene internet, se usan datos m\u00f3viles", color = Amber)
                }
                val config = state.networkConfig
                // A null config or blank SSID shows "Ninguno"; with a null config, the priority
                // falls back to WIFI_FIRST's label, "Wi-Fi primero".
                Text("Wi-Fi configurado: ${config?.wifi?.ssid?.takeIf { it.isNotBlank() } ?: "Ninguno"}")
                Text("Prioridad: ${priorityLabel(config?.networkPriority ?: NetworkPriority.WIFI_FIRST)}")
            }
        }
    }
}

@Composable
private fun DeviceStatusCard(status: DeviceStatus, onRefresh: () -> Unit) {
    // Remembered, so the formatter is built once per composition of the card; HH gives 24-hour
    // times in the default locale as read at that moment.
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    SectionCard("Estado del dispositivo") {
        // Each block appears only when its part is non-null; with all three null and no events,
        // only the refresh button remains.
        status.telemetry?.let { t ->
            Text("Bater\u00eda: ${t.batteryPercent}%${if (t.charging) " (cargando)" else ""}")
            Text("Red: ${t.network}${if (t.connected) " (conectada)" else " (sin conexi\u00f3n)"}")
            Text("Almacenamiento libre: ${t.freeStorageMb} MB")
        }
        status.info?.let { info ->
            Text("Equipo: ${info.manufacturer} ${info.model}")
            Text("Android ${info.androidVersion} (SDK ${info.sdk})")
            Text("Serial: ${info.serial}")
        }
        status.evidence?.let { e ->
            Text("Evidencias: ${e.photos} fotos, ${e.pttClips} clips PTT, ${e.eventLines} eventos")
        }
        if (status.recentEvents.isNotEmpty()) {
            Text("Eventos recientes", fontWeight = FontWeight.Bold)
            status.recentEvents.forEach { event ->
                Text(
                    text = "${timeFormat.format(Date(event.recordedAt))}  ${event.type}  ${event.detail}",
                    color = LoginMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        OutlinedButton(onClick = onRefresh) { Text("Actualizar estado") }
    }
}

@Composable
private fun StreamingCard(viewModel: MainViewModel, state: StreamingState) {
    SectionCard("Transmisi\u00f3n de video") {
        // Active shows secondsRemaining as minutes and zero-padded seconds: 125 gives 2:05, and 59
        // gives 0:59.
        Text(
            text = when (state) {
                StreamingState.Stopped -> "Transmisi\u00f3n detenida"
                StreamingState.Connecting -> "Conectando transmisi\u00f3n..."
                is StreamingState.Active ->
                    "Transmitiendo en vivo - quedan %d:%02d".format(state.secondsRemaining / 60, state.secondsRemaining % 60)
                is StreamingState.Error -> "Error de transmisi\u00f3n: ${state.message}"
            },
            color = when (state) {
                is StreamingState.Active -> Green
                is StreamingState.Error -> MaterialTheme.colorScheme.error
                else -> Color.Unspecified
            },
        )
        // Leaving Connecting or Active removes LocalPreview from the composition, which runs the
        // release returned by its effect.
        if (state is StreamingState.Active || state is StreamingState.Connecting) {
            LocalPreview(viewModel)
            Button(
                onClick = StopSosDedicatedAction(viewModel),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = SosRed),
            ) {
                Text("Detener SOS", fontWeight = FontWeight.Bold)
            }
        }
    }
}

// Local camera preview of the running stream; the renderer is released when it leaves composition.
@Composable
private fun LocalPreview(viewModel: MainViewModel) {
    val context = LocalContext.current
    // Remembered, so the same SurfaceViewRenderer survives recomposition; the effect is keyed on
    // it and therefore runs once per renderer.
    val renderer = remember { SurfaceViewRenderer(context) }
    // Stays false when previewEglContext() returns null, in which case the renderer is neither
    // initialised nor attached; SosPreviewDisposable receives it together with the renderer.
    val initialized = remember { mutableStateOf(false) }
    DisposableEffect(renderer) {
        viewModel.previewEglContext()?.let { eglContext ->
            renderer.init(eglContext, null)
            viewModel.attachPreviewSink(renderer)
            initialized.value = true
        }
        // SosPreviewDisposable(...) is the DisposableEffectResult whose dispose runs when
        // LocalPreview leaves the composition.
        SosPreviewDisposable(viewModel, renderer, initialized)
    }
    // The factory hands back the remembered renderer rather than building a new view, so the view
    // placed on screen is the one initialised and attached above.
    AndroidView(
        factory = SurfaceViewFactory(renderer),
        modifier = Modifier.fillMaxWidth().height(220.dp),
    )
}

// ── Pieces shared by the main and settings screens ────────────────────────────────────────────

/** Dark Material 3 theme, navy top bar and background, as on the login screen. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun M530Scaffold(
    title: String,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    // Wrapping the Scaffold makes Material components inside it take their colours from
    // M530ColorScheme.
    MaterialTheme(colorScheme = M530ColorScheme) {
        // The top bar and container colours are set to LoginNavy explicitly instead of coming from
        // the scheme.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(title, fontWeight = FontWeight.Bold) },
                    navigationIcon = navigationIcon,
                    actions = actions,
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = LoginNavy,
                        titleContentColor = Color.White,
                        navigationIconContentColor = Color.White,
                        actionIconContentColor = Color.White,
                    ),
                )
            },
            containerColor = LoginNavy,
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The Box applies the Scaffold's padding, so content starts below the top bar.
                content()
            }
        }
    }
}

@Composable
internal fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Card with an LoginSurface fill and 18 dp corners; the white bold title sits above the
    // caller's content.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = LoginSurface),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The content runs in the Column's ColumnScope, so callers can use Column modifiers
            // such as weight.
            content()
        }
    }
}

/** A radio option whose whole row, label included, is clickable. */
@Composable
internal fun OptionRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick = null leaves input to the row's selectable modifier, so a tap counts once and
        // accessibility services see a single radio.
        RadioButton(selected = selected, onClick = null)
        Spacer(Modifier.width(8.dp))
        Text(label)
    }
}

/** A switch whose whole row, label included, is clickable. */
@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, onValueChange = onCheckedChange, role = Role.Switch),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // onCheckedChange = null leaves toggling to the row's toggleable modifier, so the switch
        // is not a second click target.
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
internal fun SaveCancelRow(onCancel: () -> Unit, onSave: () -> Unit) {
    // Cancelar on the left and Guardar on the right, each taking half the width.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f)) { Text("Cancelar") }
        Button(
            onClick = onSave,
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
        ) {
            Text("Guardar", fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun LoadingContent() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(12.dp))
        // The text names the configuration, matching its use for ConnectionSettingsScreen's
        // Loading state.
        Text("Cargando configuraci\u00f3n...", color = LoginMuted)
    }
}

/** A centred result or error message with one action button. */
@Composable
internal fun StatusMessage(message: String, isError: Boolean, actionLabel: String, onAction: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // isError picks the theme's error colour; otherwise the text is Green.
        Text(
            text = message,
            color = if (isError) MaterialTheme.colorScheme.error else Green,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        Button(onClick = onAction, colors = ButtonDefaults.buttonColors(containerColor = LoginAccent)) {
            Text(actionLabel)
        }
    }
}
