/*
 * Serializable security kinds, NONE through WPA3, encoded by constant name by default.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class SecurityType {
    NONE,

    WEP,

    WPA,

    WPA2,

    WPA3
}
