/*
 * Shows an admin PIN dialog that either verifies a PIN to lock or unlock, or runs a three-step PIN
 * change, and sends each result to AdminLockViewModel as an AdminLockEvent. Typed digits stay in
 * local remembered state and go to the view model only when the check key is pressed. The view
 * model's uiState drives only the feedback line, the close button and the auto-dismiss. The
 * keypad, the digit display and the title each choose their target field from showChangePin and
 * changePinStep. After a Success state, a delayed effect sends Lock or Unlock and then closes the
 * dialog.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.callania.twentyfoulabs.R

/**
 * Admin Lock Screen
 *
 * Full-featured admin PIN lock/unlock with numeric keypad,
 * PIN change flow, and visual feedback states.
 */
@Composable
fun AdminLockScreen(
    viewModel: AdminLockViewModel,
    isLocked: Boolean,
    onDismiss: () -> Unit,
    onUnlockSuccess: () -> Unit = {}
) {
    // collectAsState recomposes the dialog on every emission, so the feedback text and the
    // LaunchedEffect below always follow the latest state.
    val uiState by viewModel.uiState.collectAsState()
    var pin by remember { mutableStateOf("") }
    var showChangePin by remember { mutableStateOf(false) }
    var oldPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }
    // The Cambiar PIN button sets this together with showChangePin, and Cerrar clears both
    // together; the keypad branches after the first check read the step alone, so the two must
    // stay in step.
    var changePinStep by remember { mutableStateOf(0) } // 0=none, 1=old, 2=new, 3=confirm

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (uiState is AdminLockUiState.PinChanged) {
                // After a PIN change, Cerrar clears the change-flow fields but leaves pin as it
                // was, while the other branch also empties pin. Both reset the step to 0 before
                // onDismiss, so a later showing starts at plain verification while this composable
                // stays in composition.
                TextButton(onClick = {
                    showChangePin = false
                    changePinStep = 0
                    oldPin = ""
                    newPin = ""
                    confirmPin = ""
                    onDismiss()
                }) { Text("Cerrar") }
            } else {
                TextButton(onClick = {
                    showChangePin = false
                    changePinStep = 0
                    oldPin = ""
                    newPin = ""
                    confirmPin = ""
                    pin = ""
                    onDismiss()
                }) { Text("Cerrar") }
            }
        },
        title = {
            Text(
                text = when {
                    showChangePin && changePinStep == 0 -> stringResource(R.string.change_pin)
                    showChangePin && changePinStep == 1 -> stringResource(R.string.change_pin_enter_current)
                    showChangePin && changePinStep == 2 -> stringResource(R.string.change_pin_enter_new)
                    showChangePin && changePinStep == 3 -> stringResource(R.string.change_pin_confirm)
                    else -> stringResource(
                        if (isLocked) R.string.admin_unlock else R.string.locked
                    )
                }
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // PIN Display
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // Picks the string being typed so the boxes show the field the keypad writes
                    // to; for example, on step 2 with newPin = "12", boxes 0 and 1 show * and box
                    // 2 is highlighted.
                    val currentPin = when {
                        showChangePin && changePinStep == 1 -> oldPin
                        showChangePin && changePinStep == 2 -> newPin
                        showChangePin && changePinStep == 3 -> confirmPin
                        else -> pin
                    }
                    // Only six boxes are drawn and entries are not capped, so with seven or more
                    // digits the extras are not shown, and no box is highlighted because the
                    // length never equals an index from 0 to 5.
                    repeat(6) { index ->
                        val digit = currentPin.getOrNull(index)?.toString() ?: ""
                        PinDigitBox(digit = digit, focused = currentPin.length == index)
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Keypad
                NumericKeypad(
                    onDigit = { digit ->
                        if (!showChangePin && changePinStep == 0) {
                            pin += digit
                        } else if (changePinStep == 1) {
                            oldPin += digit
                        } else if (changePinStep == 2) {
                            newPin += digit
                        } else {
                            // This arm receives every step other than 0, 1 and 2, which in this
                            // flow is only step 3.
                            confirmPin += digit
                        }
                    },
                    onDelete = {
                        if (!showChangePin && changePinStep == 0) {
                            // dropLast(1) on an empty string returns an empty string, so delete on
                            // an empty field changes nothing.
                            pin = pin.dropLast(1)
                        } else if (changePinStep == 1) {
                            oldPin = oldPin.dropLast(1)
                        } else if (changePinStep == 2) {
                            newPin = newPin.dropLast(1)
                        } else {
                            confirmPin = confirmPin.dropLast(1)
                        }
                    },
                    onConfirm = {
                        if (!showChangePin && changePinStep == 0) {
                            // The result arrives later through uiState; pin is not cleared here,
                            // so a wrong entry stays in the boxes until it is deleted or the
                            // dialog is closed.
                            viewModel.onEvent(AdminLockEvent.VerifyPin(pin))
                        } else if (changePinStep == 1) {
                            // Steps 1 and 2 only advance. Nothing is checked until step 3 compares
                            // the new and confirm PINs and sends the old and new ones to the view model.
                            changePinStep = 2
                        } else if (changePinStep == 2) {
                            changePinStep = 3
                        } else if (changePinStep == 3) {
                            // A mismatch is reported through the view model, so it shows in the
                            // same feedback line as other errors; the fields and the step are left
                            // unchanged, so confirmPin can be edited and sent again.
                            viewModel.onEvent(
                                if (newPin == confirmPin) AdminLockEvent.ChangePin(oldPin, newPin)
                                else AdminLockEvent.ShowError("Los PIN no coinciden")
                            )
                        }
                    }
                )

                // Feedback
                when (uiState) {
                    is AdminLockUiState.Success -> {
                        // The wording follows isLocked: a dialog opened while locked reports
                        // Desbloqueado, matching the Unlock event sent after the delay.
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = if (isLocked) "\u00a1Desbloqueado!" else "\u00a1Bloqueado!",
                            color = Color(0xFF4CAF50),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    is AdminLockUiState.Error -> {
                        Spacer(modifier = Modifier.height(8.dp))
                        // uiState is a delegated property, so Kotlin cannot smart-cast it inside
                        // the when branch, and the explicit cast is needed to read message.
                        Text(
                            text = (uiState as AdminLockUiState.Error).message,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    is AdminLockUiState.PinChanged -> {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.pin_changed),
                            color = Color(0xFF4CAF50),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    else -> {}
                }

                // Change PIN button (only when not in change flow)
                if (!showChangePin && changePinStep == 0) {
                    // The button is hidden for the whole change flow, and inside the dialog only
                    // Cerrar leaves that flow, which also dismisses it.
                    Spacer(modifier = Modifier.height(16.dp))
                    TextButton(
                        onClick = {
                            showChangePin = true
                            changePinStep = 1
                        }
                    ) {
                        Text("Cambiar PIN")
                    }
                }
            }
        }
    )

    // Auto-dismiss on success after delay
    LaunchedEffect(uiState) {
        // The effect restarts on each new uiState; if the state changes during the 800 ms delay,
        // this coroutine is cancelled and neither the event nor the callbacks run.
        if (uiState is AdminLockUiState.Success) {
            kotlinx.coroutines.delay(800)
            // Success toggles the current mode: a locked screen sends Unlock and an unlocked one
            // sends Lock. onUnlockSuccess runs in both cases, before onDismiss.
            if (isLocked) {
                viewModel.onEvent(AdminLockEvent.Unlock)
            } else {
                viewModel.onEvent(AdminLockEvent.Lock)
            }
            onUnlockSuccess()
            onDismiss()
        }
    }
}

@Composable
private fun PinDigitBox(digit: String, focused: Boolean) {
    // A focused box gets the primary container fill and the primary border; the others stay
    // transparent with the outline border, each 36 dp square with 6 dp corners.
    Box(
        modifier = Modifier
            .size(36.dp)
            .background(
                if (focused) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
                RoundedCornerShape(6.dp)
            )
            .border(
                width = 1.5.dp,
                color = if (focused) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                shape = RoundedCornerShape(6.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Any entered digit is masked as *, so the PIN itself never appears; an empty box draws
        // empty transparent text.
        Text(
            text = if (digit.isNotEmpty()) "*" else "",
            color = if (digit.isNotEmpty()) MaterialTheme.colorScheme.onSurface else Color.Transparent,
            fontSize = 20.sp,
            fontWeight = if (digit.isNotEmpty()) FontWeight.Bold else FontWeight.Normal
        )
    }
}

@Composable
private fun NumericKeypad(
    onDigit: (String) -> Unit,
    onDelete: () -> Unit,
    onConfirm: () -> Unit
) {
    // Twelve labels in three columns give four rows, placing ✓ bottom left and ⌫ bottom right on
    // either side of 0. The click handler matches these exact glyphs, so changing a label means
    // changing the when below as well.
    val buttons = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "✓", "0", "⌫")

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Items are addressed by index into buttons, and every label that is not ⌫ or ✓ goes to
        // onDigit as a one-character string.
        items(buttons.size) { index ->
            val label = buttons[index]
            TextButton(
                onClick = {
                    when (label) {
                        "⌫" -> onDelete()
                        "✓" -> onConfirm()
                        else -> onDigit(label)
                    }
                }
            ) {
                Text(label)
            }
        }
    }
}
