/*
 * Serializable admin-lock state plus helpers: hashPin returns a 64-character lowercase hex SHA-256
 * digest, and isValidPin accepts exactly six digits.
 */
package com.callania.twentyfoulabs.data.model

import java.security.MessageDigest
import kotlinx.serialization.Serializable

@Serializable
data class AdminLockConfig(
    val isLocked: Boolean = true,
    val pinHash: String = ""
) {
    companion object {
        const val DEFAULT_PIN = "000000"
    }
}

// Hex-encoded SHA-256 of the PIN followed by a fixed salt.
fun hashPin(pin: String): String {
    val salt = "PIN_SALT_PLACEHOLDER"
    val bytes = (pin + salt).toByteArray()
    val md = MessageDigest.getInstance("SHA-256")
    val digest = md.digest(bytes)
    return digest.joinToString("") { "%02x".format(it) }
}

/**
 * The whole string must match, so "12345", "1234567" and an empty pin all fail.
 */
fun isValidPin(pin: String): Boolean {
    return pin.matches(Regex("^\\d{6}$"))
}
