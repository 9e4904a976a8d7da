/*
 * Holds a serializable user record with an optional assigned device.
 */
package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes.
 */
@Serializable
data class AuthUser(
    val id: Int? = null,
    val email: String = "",
    val name: String = "",
    val role: String = "",
    val active: Boolean? = null,
    // อุปกรณ์ที่ผูกกับผู้ใช้ (ไม่มีก็เป็น null)
    @SerialName("assigned_device") val assignedDevice: AuthDevice? = null,
)
