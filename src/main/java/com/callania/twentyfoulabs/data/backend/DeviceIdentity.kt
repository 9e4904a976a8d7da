/*
 * Stores one device serial in private shared preferences and reads it back. configuredSerial trims
 * the stored value and returns null when it is missing or blank. requireSerial turns that null
 * into an IllegalStateException. configureSerial saves a new serial, and afterwards accepts only
 * that same value again.
 */
package com.callania.twentyfoulabs.data.backend

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceIdentity @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    private val preferences: SharedPreferences = context.getSharedPreferences("device_identity", Context.MODE_PRIVATE)

    fun configuredSerial(): String? = preferences.getString(KEY_SERIAL, null)?.trim()?.takeIf { it.isNotEmpty() }

    fun requireSerial(): String = checkNotNull(configuredSerial()) {
        "El dispositivo no tiene un serial configurado"
    }

    fun configureSerial(serial: String) {
        val normalized = serial.trim()
        // The input is trimmed before the match, so " M530AB12 " is accepted, while lowercase
        // "m530ab" fails with IllegalArgumentException.
        require(normalized.matches(Regex("^M530[A-Z0-9]+$"))) { "Formato de serial no v\u00e1lido" }
        val current = configuredSerial()
        if (current != null) {
            // Setting the same serial again does nothing, but a different one throws.
            check(current == normalized) { "El dispositivo ya tiene un serial diferente" }
        }
        // commit writes synchronously and reports failure as false, which becomes an
        // IllegalStateException.
        check(preferences.edit().putString(KEY_SERIAL, normalized).commit()) { "No se pudo guardar el serial" }
    }

    companion object {
        private const val KEY_SERIAL = "device_serial"
    }
}
