/*
 * Serializable set of camera facings used by CameraConfig, including an external option.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class CameraFacing {
    FRONT, BACK, EXTERNAL
}
