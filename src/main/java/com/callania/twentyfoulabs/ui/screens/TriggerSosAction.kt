/*
 * Forwards a UI SOS trigger to the view model as a callback.
 */
package com.callania.twentyfoulabs.ui.screens

class TriggerSosAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.triggerSosFromUi()
    }
}
