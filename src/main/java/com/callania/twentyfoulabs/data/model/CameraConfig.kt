/*
 * Serializable camera choice: a facing that defaults to BACK, and an optional camera id.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CameraConfig(
    val cameraFacing: CameraFacing = CameraFacing.BACK,
    val cameraId: String? = null
)
