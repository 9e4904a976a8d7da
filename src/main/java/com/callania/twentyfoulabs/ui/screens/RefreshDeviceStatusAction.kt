/*
 * Wraps the view model's device-status refresh as a plain no-argument callback.
 */
package com.callania.twentyfoulabs.ui.screens

class RefreshDeviceStatusAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshDeviceStatus()
    }
}
