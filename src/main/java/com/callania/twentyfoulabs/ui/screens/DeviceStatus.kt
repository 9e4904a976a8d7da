package com.callania.twentyfoulabs.ui.screens

import com.callania.twentyfoulabs.data.device.M530DeviceController

/**
 * Aggregated snapshot of what the device currently reports.
 */
data class DeviceStatus(
    val telemetry: M530DeviceController.TelemetrySnapshot? = null,
    val info: M530DeviceController.DeviceInfo? = null,
    val evidence: M530DeviceController.EvidenceSummary? = null,
    val recentEvents: List<M530DeviceController.EventEntry> = emptyList()
)
