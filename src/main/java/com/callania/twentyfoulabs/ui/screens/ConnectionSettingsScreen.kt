/*
 * Renders the connection settings screen from the view model's uiState and sends every user action
 * back as a ConnectionSettingsEvent. Only the Success state shows the editable list and the
 * dialogs; every other state shows one message with a single button. Three Boolean holders owned
 * by the screen decide which edit dialog is open: a section button sets one to true, and the
 * dialog sets it back. Each dialog copies the current config into its own remembered fields, so
 * edits stay local until Aceptar hands them to a confirm action object (for the proxy, an
 * UpdateProxyConfig event).
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.callania.twentyfoulabs.data.model.DnsConfig
import com.callania.twentyfoulabs.data.model.NetworkConfiguration
import com.callania.twentyfoulabs.data.model.NetworkPriority
import com.callania.twentyfoulabs.data.model.ProxyConfig
import com.callania.twentyfoulabs.data.model.SecurityType
import com.callania.twentyfoulabs.data.model.WifiConfig

/**
 * Connection settings: Wi-Fi, DNS, proxy and network priority; "Guardar" stores them and tries the
 * configured Wi-Fi network.
 */
@Composable
fun ConnectionSettingsScreen(
    viewModel: ConnectionSettingsViewModel,
    navigationIcon: @Composable () -> Unit = {},
) {
    val uiState by viewModel.uiState.collectAsState()
    // Remembered at screen level rather than inside the Success branch, so a dialog that was open
    // when the state left Success opens again when Success returns, with its fields re-read from
    // the new config.
    val showWifiDialog = remember { mutableStateOf(false) }
    val showDnsDialog = remember { mutableStateOf(false) }
    val showProxyDialog = remember { mutableStateOf(false) }
    // The error, saved and saved-with-error views all send this same Cancel event; which state
    // follows is decided by the view model.
    val reload = { viewModel.onEvent(ConnectionSettingsEvent.Cancel) }

    M530Scaffold(title = "Configuraci\u00f3n de conexi\u00f3n", navigationIcon = navigationIcon) {
        // Binding uiState to a local val lets the branches smart-cast it; the delegated property
        // itself cannot be smart-cast.
        when (val state = uiState) {
            ConnectionSettingsUiState.Loading -> LoadingContent()
            is ConnectionSettingsUiState.Error -> StatusMessage(state.message, true, "Reintentar", reload)
            ConnectionSettingsUiState.Saved ->
                StatusMessage("Configuraci\u00f3n guardada", false, "Seguir editando", reload)
            is ConnectionSettingsUiState.SavedWithError -> StatusMessage(state.message, true, "Seguir editando", reload)
            is ConnectionSettingsUiState.Success -> {
                val config = state.config
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The result of ConnectionSettingsListContent is invoked with this
                    // LazyColumn's list scope, so the items it adds land in this list.
                    ConnectionSettingsListContent(config, showWifiDialog, showDnsDialog, showProxyDialog, viewModel)(this)
                }
                // A missing Wi-Fi config opens the dialog on a default WifiConfig(); dns and proxy
                // are passed as they are.
                if (showWifiDialog.value) WifiDialog(config.wifi ?: WifiConfig(), viewModel, showWifiDialog)
                if (showDnsDialog.value) DnsDialog(config.dns, viewModel, showDnsDialog)
                if (showProxyDialog.value) ProxyDialog(config.proxy, viewModel, showProxyDialog)
            }
        }
    }
}

/**
 * The when covers every NetworkPriority entry with no else, so adding an entry fails to compile
 * until it gets a label. MainScreen's NetworkStatusCard uses the same labels.
 */
internal fun priorityLabel(priority: NetworkPriority): String = when (priority) {
    NetworkPriority.WIFI_FIRST -> "Wi-Fi primero"
    NetworkPriority.MOBILE_FIRST -> "Datos m\u00f3viles primero"
    NetworkPriority.WIFI_ONLY -> "Solo Wi-Fi"
    NetworkPriority.MOBILE_ONLY -> "Solo datos m\u00f3viles"
}

@Composable
internal fun WifiSettingsSection(config: NetworkConfiguration, showWifiDialogState: MutableState<Boolean>) {
    SectionCard("Wi-Fi") {
        val wifi = config.wifi
        // A null or blank SSID, such as "  ", shows "Sin configurar".
        Text("Red: ${wifi?.ssid?.takeIf { it.isNotBlank() } ?: "Sin configurar"}")
        // The security line appears only when a Wi-Fi config exists and shows the enum's raw name.
        if (wifi != null) Text("Seguridad: ${wifi.securityType.name}")
        OutlinedButton(onClick = { showWifiDialogState.value = true }) { Text("Configurar Wi-Fi") }
    }
}

@Composable
internal fun DnsSettingsSection(config: NetworkConfiguration, showDnsDialogState: MutableState<Boolean>) {
    SectionCard("DNS") {
        val dns = config.dns
        Text("DNS personalizado: ${if (dns.useCustomDns) "S\u00ed" else "No"}")
        // The addresses are listed only when custom DNS is on; a blank address shows "-".
        if (dns.useCustomDns) {
            Text("Primario: ${dns.dns1.ifBlank { "-" }}")
            Text("Secundario: ${dns.dns2.ifBlank { "-" }}")
        }
        OutlinedButton(onClick = { showDnsDialogState.value = true }) { Text("Configurar DNS") }
    }
}

@Composable
internal fun ProxySettingsSection(config: NetworkConfiguration, showProxyDialogState: MutableState<Boolean>) {
    SectionCard("Proxy") {
        val proxy = config.proxy
        // A null host or port turns into empty text, so host "h" with no port shows "Proxy: h:".
        Text(
            if (proxy.enabled) "Proxy: ${proxy.host.orEmpty()}:${proxy.port?.toString().orEmpty()}"
            else "Proxy: Desactivado",
        )
        OutlinedButton(onClick = { showProxyDialogState.value = true }) { Text("Configurar proxy") }
    }
}

@Composable
internal fun ConnectionActionsSection(config: NetworkConfiguration, viewModel: ConnectionSettingsViewModel) {
    SectionCard("Prioridad de red") {
        // One radio per enum entry, in declaration order. A tap only sends SetNetworkPriority; the
        // selected radio follows config.networkPriority, so it moves once the view model emits the
        // changed config.
        NetworkPriority.entries.forEach { priority ->
            OptionRow(priorityLabel(priority), config.networkPriority == priority) {
                viewModel.onEvent(ConnectionSettingsEvent.SetNetworkPriority(priority))
            }
        }
        SaveCancelRow(
            onCancel = { viewModel.onEvent(ConnectionSettingsEvent.Cancel) },
            onSave = { viewModel.onEvent(ConnectionSettingsEvent.SaveConfig) },
        )
    }
}

// The view model tries the Wi-Fi connection only when saving, so the test saves and shows its result.
@Composable
internal fun TestConnectionSection(viewModel: ConnectionSettingsViewModel) {
    SectionCard("Prueba de conexi\u00f3n") {
        Text(
            text = "Guarda la configuraci\u00f3n e intenta conectar a la red Wi-Fi configurada",
            color = LoginMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // Sends exactly the event that Guardar in ConnectionActionsSection sends.
        Button(
            onClick = { viewModel.onEvent(ConnectionSettingsEvent.SaveConfig) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = LoginAccent),
        ) {
            Text("Guardar y probar Wi-Fi")
        }
    }
}

/**
 * The remembered fields are seeded once from wifi; later changes to wifi while the dialog is open
 * do not reach them.
 */
@Composable
private fun WifiDialog(wifi: WifiConfig, viewModel: ConnectionSettingsViewModel, showWifiDialogState: MutableState<Boolean>) {
    val ssid = remember { mutableStateOf(wifi.ssid) }
    val password = remember { mutableStateOf(wifi.password.orEmpty()) }
    val securityType = remember { mutableStateOf(wifi.securityType) }
    // The dialog has no fields for the IP address, gateway or subnet mask; these three keep their
    // starting values and go to WifiConfirmAction as they are.
    val ipAddress = remember { mutableStateOf(wifi.ipAddress.orEmpty()) }
    val gateway = remember { mutableStateOf(wifi.gateway.orEmpty()) }
    val subnetMask = remember { mutableStateOf(wifi.subnetMask) }

    // Both the dismiss request and Descartar only close the dialog; the edited fields leave the
    // composition with it, so the edits are dropped.
    AlertDialog(
        onDismissRequest = WifiDialogDismiss(showWifiDialogState),
        title = { Text("Red Wi-Fi") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                OutlinedTextField(
                    value = ssid.value,
                    onValueChange = SsidChange(ssid),
                    label = { Text("SSID") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = password.value,
                    onValueChange = PasswordChange(password),
                    label = { Text("Contrase\u00f1a") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                Text("Seguridad", fontWeight = FontWeight.Bold)
                // Picking a type changes only the local field, one option per SecurityType entry.
                SecurityType.entries.forEach { type ->
                    OptionRow(type.name, securityType.value == type) { securityType.value = type }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = WifiConfirmAction(
                    WifiConfirm(viewModel, showWifiDialogState),
                    ssid,
                    password,
                    securityType,
                    ipAddress,
                    gateway,
                    subnetMask,
                ),
            ) {
                Text("Aceptar")
            }
        },
        dismissButton = { TextButton(onClick = WifiDialogDismiss(showWifiDialogState)) { Text("Descartar") } },
    )
}

/**
 * DnsConfirmAction receives the original dns along with the three edited holders.
 */
@Composable
private fun DnsDialog(dns: DnsConfig, viewModel: ConnectionSettingsViewModel, showDnsDialogState: MutableState<Boolean>) {
    val useCustomDns = remember { mutableStateOf(dns.useCustomDns) }
    val dns1 = remember { mutableStateOf(dns.dns1) }
    val dns2 = remember { mutableStateOf(dns.dns2) }

    AlertDialog(
        onDismissRequest = DnsDialogDismiss(showDnsDialogState),
        title = { Text("Servidores DNS") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The switch does not disable the address fields below, so they stay editable
                // while custom DNS is off.
                SwitchRow("Usar DNS personalizado", useCustomDns.value, UseCustomDnsChange(useCustomDns))
                OutlinedTextField(
                    value = dns1.value,
                    onValueChange = Dns1Change(dns1),
                    label = { Text("DNS primario") },
                    singleLine = true,
                )
                OutlinedTextField(
                    value = dns2.value,
                    onValueChange = Dns2Change(dns2),
                    label = { Text("DNS secundario") },
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = DnsConfirmAction(DnsConfirm(viewModel, showDnsDialogState), dns, useCustomDns, dns1, dns2)) {
                Text("Aceptar")
            }
        },
        dismissButton = { TextButton(onClick = DnsDialogDismiss(showDnsDialogState)) { Text("Descartar") } },
    )
}

@Composable
private fun ProxyDialog(proxy: ProxyConfig, viewModel: ConnectionSettingsViewModel, showProxyDialogState: MutableState<Boolean>) {
    val enabled = remember { mutableStateOf(proxy.enabled) }
    val host = remember { mutableStateOf(proxy.host.orEmpty()) }
    // The port is edited as text; a null port starts as an empty field.
    val port = remember { mutableStateOf(proxy.port?.toString().orEmpty()) }
    // This one lambda serves the dismiss request, Descartar and the confirm callback alike.
    val dismiss = { showProxyDialogState.value = false }

    // Aceptar passes ProxyConfirmAction's result to onConfirm, which sends UpdateProxyConfig and
    // then closes the dialog.
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text("Servidor proxy") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                SwitchRow("Usar proxy", enabled.value, ProxyEnabledChange(enabled))
                OutlinedTextField(
                    value = host.value,
                    onValueChange = ProxyHostChange(host),
                    label = { Text("Host del proxy") },
                    singleLine = true,
                )
                // KeyboardType.Number only chooses the on-screen keyboard; any filtering of the
                // text is left to ProxyPortChange and ProxyConfirmAction.
                OutlinedTextField(
                    value = port.value,
                    onValueChange = ProxyPortChange(port),
                    label = { Text("Puerto del proxy") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = ProxyConfirmAction(
                    onConfirm = {
                        viewModel.onEvent(ConnectionSettingsEvent.UpdateProxyConfig(proxyConfig = it))
                        dismiss()
                    },
                    config = proxy,
                    enabledState = enabled,
                    hostState = host,
                    portState = port,
                ),
            ) {
                Text("Aceptar")
            }
        },
        dismissButton = { TextButton(onClick = dismiss) { Text("Descartar") } },
    )
}
