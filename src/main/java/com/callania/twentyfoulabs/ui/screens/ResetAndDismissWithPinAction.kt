/*
 * Resets the change-PIN flags and empties all four PIN fields, including the main pin. It then
 * sends ResetState to the view model and calls onDismiss last.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/** Same as [ResetAndDismissAction] but also clears the main [pin] state. */
internal class ResetAndDismissWithPinAction(
    private val viewModel: AdminLockViewModel,
    private val onDismiss: () -> Unit,
    private val showChangePin: MutableState<Boolean>,
    private val changePinStep: MutableState<Int>,
    private val oldPin: MutableState<String>,
    private val newPin: MutableState<String>,
    private val confirmPin: MutableState<String>,
    private val pin: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showChangePin.value = false
        changePinStep.value = 0
        oldPin.value = ""
        newPin.value = ""
        confirmPin.value = ""
        // Digit entry appends to whatever pin already holds, so emptying it here makes the next
        // verification start from no digits.
        pin.value = ""
        viewModel.onEvent(AdminLockEvent.ResetState)
        onDismiss()
    }
}
