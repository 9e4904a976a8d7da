/*
 * Returns the change-PIN flow to idle and empties its three entry fields. It then sends ResetState
 * to the view model and calls onDismiss. The main pin field is left as it is.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/** Resets internal state, asks the viewmodel to reset its state and invokes [onDismiss]. */
internal class ResetAndDismissAction(
    private val viewModel: AdminLockViewModel,
    private val onDismiss: () -> Unit,
    private val showChangePin: MutableState<Boolean>,
    private val changePinStep: MutableState<Int>,
    private val oldPin: MutableState<String>,
    private val newPin: MutableState<String>,
    private val confirmPin: MutableState<String>
) : () -> Unit {
    /**
     * A hidden flow with step 0 makes the confirm, digit and delete actions target the main pin
     * again.
     */
    override fun invoke() {
        showChangePin.value = false
        changePinStep.value = 0
        oldPin.value = ""
        newPin.value = ""
        confirmPin.value = ""
        viewModel.onEvent(AdminLockEvent.ResetState)
        onDismiss()
    }
}
