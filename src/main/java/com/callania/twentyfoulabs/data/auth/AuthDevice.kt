/*
 * Carries one device record through kotlinx.serialization, mapping the payload's snake_case keys
 * onto camelCase properties.
 */
package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes: serialNumber,
 * deviceModel and status fall back to empty strings, while all other fields stay null.
 */
@Serializable
data class AuthDevice(
    val id: Int? = null,
    @SerialName("serial_number") val serialNumber: String = "",
    @SerialName("device_model") val deviceModel: String = "",
    val status: String = "",
    @SerialName("battery_percentage") val batteryPercentage: Int? = null,
    @SerialName("signal_type") val signalType: String? = null,
    @SerialName("signal_strength") val signalStrength: Int? = null,
    @SerialName("storage_used_mb") val storageUsedMb: Long? = null,
    @SerialName("storage_total_mb") val storageTotalMb: Long? = null,
    @SerialName("storage_available_mb") val storageAvailableMb: Long? = null,
    @SerialName("firmware_version") val firmwareVersion: String? = null,
    @SerialName("last_telemetry_at") val lastTelemetryAt: String? = null,
)
