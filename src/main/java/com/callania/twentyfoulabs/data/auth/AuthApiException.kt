/*
 * Exception carrying a status code with its message, so callers can test for 401.
 */
package com.callania.twentyfoulabs.data.auth

class AuthApiException(
    val statusCode: Int,
    override val message: String,
) : Exception(message)
