/*
 * Submit action that hands the current serial to the configure callback and catches any exception
 * the callback throws.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.runtime.MutableState

internal class DeviceSerialSetupConfigure(private val onConfigure: (String) -> Unit, private val serial: MutableState<String>, private val error: MutableState<String?>) : () -> Unit {
  override fun invoke() {
    try {
      onConfigure(serial.value)
    } catch (e: Exception) {
      // A null exception message falls back to a fixed text.
      error.value = e.message ?: "No se pudo guardar el serial"
    }
  }
}
