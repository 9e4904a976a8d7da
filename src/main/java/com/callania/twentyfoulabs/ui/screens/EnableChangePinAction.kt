package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

/** Starts the change-PIN flow by showing the old-PIN step. */
internal class EnableChangePinAction(
    private val showChangePin: MutableState<Boolean>,
    private val changePinStep: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        showChangePin.value = true
        // Skipping step 0 sends the first digit straight to oldPin.
        changePinStep.value = 1
    }
}
