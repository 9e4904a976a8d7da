/*
 * Appends one digit string to the field picked by the change-PIN step. Step 0, or a hidden
 * change-PIN flow, writes to the main pin that ConfirmPinAction later verifies.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/** Picks the correct PIN field (old/new/confirm/verify) based on current flow state. */
internal class DigitEntryAction(
    private val showChangePin: MutableState<Boolean>,
    private val changePinStep: MutableState<Int>,
    private val oldPin: MutableState<String>,
    private val newPin: MutableState<String>,
    private val confirmPin: MutableState<String>,
    private val pin: MutableState<String>
) : (String) -> Unit {
    override fun invoke(digit: String) {
        when {
            // Each field is capped at six characters. For example, 12345 plus 6 gives 123456, and
            // a further 7 is ignored because the length is no longer below 6.
            showChangePin.value && changePinStep.value == 1 -> if (oldPin.value.length < 6) oldPin.value = oldPin.value + digit
            showChangePin.value && changePinStep.value == 2 -> if (newPin.value.length < 6) newPin.value = newPin.value + digit
            showChangePin.value && changePinStep.value == 3 -> if (confirmPin.value.length < 6) confirmPin.value = confirmPin.value + digit
            else -> if (pin.value.length < 6) pin.value = pin.value + digit
        }
    }
}
