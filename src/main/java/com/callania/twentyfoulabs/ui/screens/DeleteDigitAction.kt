/*
 * Removes one trailing character from the field picked by showChangePin and changePinStep, with
 * the same conditions that DigitEntryAction uses, so each step edits only its own field.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/** Removes the last digit from whichever PIN field is currently active. */
internal class DeleteDigitAction(
    private val showChangePin: MutableState<Boolean>,
    private val changePinStep: MutableState<Int>,
    private val oldPin: MutableState<String>,
    private val newPin: MutableState<String>,
    private val confirmPin: MutableState<String>,
    private val pin: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Step 0, or any step while the flow is hidden, falls to the main pin. dropLast on an
        // empty string gives an empty string, so extra presses change nothing.
        when {
            showChangePin.value && changePinStep.value == 1 -> oldPin.value = oldPin.value.dropLast(1)
            showChangePin.value && changePinStep.value == 2 -> newPin.value = newPin.value.dropLast(1)
            showChangePin.value && changePinStep.value == 3 -> confirmPin.value = confirmPin.value.dropLast(1)
            else -> pin.value = pin.value.dropLast(1)
        }
    }
}
