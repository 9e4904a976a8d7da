/*
 * Renders two icon buttons into a row that the caller supplies: a lock toggle and a logout button.
 * Both buttons read the lock state and dialog flag passed in by the caller. Because isLocked is
 * read during composition, the buttons recompose when it changes.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class MainTopBarActions(
    private val onLogout: () -> Unit,
    private val viewModel: MainViewModel,
    private val isLocked: State<Boolean>,
    private val showLockDialog: MutableState<Boolean>
) {
    @Composable
fun invoke(scope: RowScope) {
        with(scope) {
            IconButton(
                onClick = {
                    if (isLocked.value) showLockDialog.value = true
                    else viewModel.onEvent(MainUiEvent.ToggleLock)
                }
            ) {
                Icon(
                    imageVector = if (isLocked.value) Icons.Default.Lock else Icons.Default.LockOpen,
                    contentDescription = "Bloquear",
                    tint = if (isLocked.value) Amber else Green
                )
            }
            // Logout goes straight to the caller's callback and does not touch the view model.
            IconButton(onClick = onLogout) {
                Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Cerrar sesi\u00f3n")
            }
        }
    }
}
