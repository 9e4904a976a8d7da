/*
 * Serializable error body; both fields are optional and default to null when absent.
 */
package com.callania.twentyfoulabs.data.auth

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val error: String? = null,
    val message: String? = null,
)
