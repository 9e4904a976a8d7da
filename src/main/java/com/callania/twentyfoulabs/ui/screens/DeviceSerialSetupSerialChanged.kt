/*
 * Input handler that normalizes typed serial text and clears any error shown.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class DeviceSerialSetupSerialChanged(private val serial: MutableState<String>, private val error: MutableState<String?>) : (String) -> Unit {
  override fun invoke(it: String) {
    // For example, " ab12 " becomes "AB12", because trim removes spaces only at the two ends.
    val sanitized = it.trim().uppercase()
    serial.value = sanitized
    error.value = null
  }
}
