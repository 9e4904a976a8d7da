/*
 * Renders one lazy-list card that summarizes the WebRTC server settings from a VideoConfiguration.
 * It reads only config.webrtcServer, joins the URL, port and stream name into a WHIP endpoint
 * string, shows the username, and reports only whether a password exists. Blank URL or stream name
 * values add warning lines in the theme's error colour. It holds no state and sends no events, so
 * what it shows depends only on the config passed in.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.callania.twentyfoulabs.data.model.VideoConfiguration

// Lazy list item showing a diagnostic summary of the WebRTC server configuration.
@Composable
internal fun LazyItemScope.VideoConfigCardItem(config: VideoConfiguration) {
            // The secondaryContainer background pairs with the onSecondaryContainer colour used by
            // the icon and normal text, so the error colour is what makes problem lines stand out.
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
                Column(modifier =  Modifier.padding(16.dp), verticalArrangement =  Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // A null contentDescription makes the icon decorative, and the title text
                        // beside it carries the meaning.
                        Icon(
                            imageVector =  Icons.Default.Info,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.onSecondaryContainer
                        )

                        Spacer(modifier =  Modifier.width(8.dp))

                        Text(
                            text = "Diagnóstico de Configuración",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSecondaryContainer
                        )
                    }

                    Spacer(modifier =  Modifier.height(8.dp))

                    Text(
                        text = "URL WHIP:",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer
                    )

                    val whipUrl = "http://${config.webrtcServer.serverUrl}:${config.webrtcServer.serverPort}/${config.webrtcServer.streamName}/whip"

                    Text(
                        text = whipUrl,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                        fontFamily =  FontFamily.Monospace
                    )

                    Spacer(modifier =  Modifier.height(4.dp))

                    // The username is shown as stored, so a blank one appears as "Usuario: " with
                    // no warning.
                    Text(
                        text = "Usuario: ${config.webrtcServer.username}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer
                    )

                    Spacer(modifier =  Modifier.height(4.dp))

                    // The password text itself is never shown. isNotBlank treats a whitespace-only
                    // password as not configured.
                    val passwordLabel = if (config.webrtcServer.password.isNotBlank()) {
                        "Contraseña: ******** (configurada)"
                    } else {
                        "Contraseña: NO CONFIGURADA"
                    }

                    // The colour uses the same isNotBlank test as the label, so the wording and
                    // colour always agree.
                    Text(
                        text = passwordLabel,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (config.webrtcServer.password.isNotBlank()) {
                            MaterialTheme.colorScheme.onSecondaryContainer
                        } else {
                            MaterialTheme.colorScheme.error
                        }
                    )

                    // This gap is added even when neither warning below is shown.
                    Spacer(modifier =  Modifier.height(4.dp))

                    // isBlank matches both empty and whitespace-only URLs, so either case shows
                    // this warning.
                    if (config.webrtcServer.serverUrl.isBlank()) {
                        Text(
                            text = "⚠️ URL del servidor está vacía",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }

                    // This check is separate from the URL check, so both warnings can appear
                    // together.
                    if (config.webrtcServer.streamName.isBlank()) {
                        Text(
                            text = "⚠️ Nombre del stream está vacío",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
    }
