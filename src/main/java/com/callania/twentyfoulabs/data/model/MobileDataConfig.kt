/*
 * Serializable mobile data settings; defaults mean enabled, with no APN override or credentials.
 */
package com.callania.twentyfoulabs.data.model

import kotlinx.serialization.Serializable

/**
 * Fields absent when decoding take these defaults.
 */
@Serializable
data class MobileDataConfig(
    val enabled: Boolean = true,
    // Optional APN override
    val apn: String? = null,
    // Optional username/password
    val userName: String? = null,
    val password: String? = null
)
