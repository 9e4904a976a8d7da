/*
 * Acts on a confirm request using shared Compose state: while showChangePin is true it moves
 * through steps 0 to 3 and, at step 3, sends either ChangePin or a mismatch error to the view
 * model; otherwise it sends VerifyPin for the main pin.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/** Confirm flow: advances steps in the change-PIN wizard or verifies the entered PIN. */
internal class ConfirmPinAction(
    private val viewModel: AdminLockViewModel,
    private val showChangePin: MutableState<Boolean>,
    private val changePinStep: MutableState<Int>,
    private val oldPin: MutableState<String>,
    private val newPin: MutableState<String>,
    private val confirmPin: MutableState<String>,
    private val pin: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        when {
            // Step 0 advances to step 1 with no input check.
            showChangePin.value && changePinStep.value == 0 -> changePinStep.value = 1
            // Steps 1 and 2 advance only when their field holds exactly six characters, so a
            // shorter entry leaves the step unchanged.
            showChangePin.value && changePinStep.value == 1 -> if (oldPin.value.length == 6) changePinStep.value = 2
            showChangePin.value && changePinStep.value == 2 -> if (newPin.value.length == 6) changePinStep.value = 3
            showChangePin.value && changePinStep.value == 3 -> {
                // A short confirm entry sends nothing and keeps step 3.
                if (confirmPin.value.length == 6) {
                    if (newPin.value == confirmPin.value) {
                        viewModel.onEvent(AdminLockEvent.ChangePin(oldPin.value, newPin.value))
                    } else {
                        viewModel.onEvent(AdminLockEvent.ShowError("Los PIN no coinciden"))
                    }
                }
            }
            else -> if (pin.value.length == 6) viewModel.onEvent(AdminLockEvent.VerifyPin(pin.value))
        }
    }
}
