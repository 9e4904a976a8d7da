/*
 * Shows a connection-test panel that reads the current TestConnectionState and renders a different
 * body for each state under a fixed heading. Each state with a button sends the user's choice back
 * to the view model: Idle starts the test, Success finishes it and Error retries it. Connecting
 * only shows a spinner, so the panel offers no action while the view model is in that state. Any
 * other state shows just the heading.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The function is declared on ColumnScope, so it can only be called from inside a Column. Its body
 * does not use that scope and lays out its own padded Column.
 */
@Composable
internal fun ColumnScope.TestConnectionContent(
    testConnectionState: State<TestConnectionState>,
    viewModel: VideoConfigViewModel
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = "Prueba de Conexi\u00f3n",
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Reading value during composition subscribes this function to the State, so it recomposes
        // whenever the view model replaces the state. Binding it to testState lets the Success and
        // Error branches smart-cast and read message.
        when (val testState = testConnectionState.value) {
            is TestConnectionState.Idle -> {
                Button(
                    onClick = { viewModel.startConnectionTest() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Probar conexi\u00f3n")
                }
            }
            is TestConnectionState.Connecting -> {
                // This branch has no button, so the user cannot start another test until the state
                // leaves Connecting.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "Conectando\u2026")
                }
            }
            is TestConnectionState.Success -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // contentDescription is null, so accessibility services skip the icon and
                    // announce only the message text beside it.
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = testState.message,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // finishConnectionTest can be triggered from this screen only after a Success
                // state.
                Button(
                    onClick = { viewModel.finishConnectionTest() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Continuar")
                }
            }
            is TestConnectionState.Error -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A plain text "X" in the error colour marks the failure, where the Success
                    // branch uses a vector icon.
                    Text(
                        text = "X",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = testState.message,
                        color = MaterialTheme.colorScheme.error
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Retrying goes through retryConnectionTest, not startConnectionTest, so the view
                // model decides how a second attempt differs from the first.
                Button(
                    onClick = { viewModel.retryConnectionTest() },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(text = "Reintentar")
                }
            }
            else -> Unit
        }
    }
}
