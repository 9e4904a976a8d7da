/*
 * Signs in with either email and password or a QR token and PIN, builds an AuthSession from the
 * response and saves it through the session store. restore reads the saved token back and
 * refreshes user and device data from the server, wiping storage on a 401. logout tells the server
 * when a token exists and then clears storage.
 */
package com.callania.twentyfoulabs.data.auth

import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class AuthRepository @Inject constructor(
    private val api: AuthApiClient,
    private val store: AuthSessionStore,
    private val deviceIdentity: DeviceIdentity,
) {
    /**
     * The email is trimmed but the password is sent unchanged, so spaces at its ends still count.
     */
    suspend fun login(email: String, password: String): AuthSession {
        val response = api.login(
            LoginRequest(
                email = email.trim(),
                password = password,
                deviceSerial = deviceIdentity.requireSerial(),
                deviceModel = DEVICE_MODEL,
            ),
        )
        // When the response has no device, the user's assigned device is used instead.
        val session = AuthSession(
            token = response.effectiveToken(),
            user = response.user,
            device = response.device ?: response.user.assignedDevice,
            refreshToken = response.refreshToken,
        )
        // Saved before returning, so a later restore finds this token even if the caller drops the
        // result.
        store.save(session)
        return session
    }

    /**
     * Same flow as login, except that both the QR token and the PIN are trimmed.
     */
    suspend fun qrLogin(qrToken: String, pin: String): AuthSession {
        val response = api.qrLogin(
            QrLoginRequest(
                qrToken = qrToken.trim(),
                pin = pin.trim(),
                deviceSerial = deviceIdentity.requireSerial(),
                deviceModel = DEVICE_MODEL,
            ),
        )
        val session = AuthSession(
            token = response.effectiveToken(),
            user = response.user,
            device = response.device ?: response.user.assignedDevice,
            refreshToken = response.refreshToken,
        )
        store.save(session)
        return session
    }

    /**
     * Returns null when no usable token is stored; otherwise it keeps the stored tokens and takes
     * the user and device from the server.
     */
    suspend fun restore(): AuthSession? {
        val token = store.token.first() ?: return null
        if (token.isBlank()) return null
        val refreshToken = store.refreshToken.first()
        return try {
            val response = api.me(token)
            AuthSession(
                token = token,
                user = response.user,
                device = response.device ?: response.user.assignedDevice,
                refreshToken = refreshToken,
            )
        } catch (error: AuthApiException) {
            // Only a 401 wipes the stored session; other failures leave it in place, and the
            // exception is always rethrown.
            if (error.statusCode == 401) store.clear()
            throw error
        }
    }

    suspend fun logout() {
        val token = store.token.first()
        try {
            // The server call is skipped for a null or blank token.
            if (!token.isNullOrBlank()) api.logout(token)
        } finally {
            // Runs even if the server call throws, so local storage is cleared while that
            // exception still propagates.
            store.clear()
        }
    }

    private companion object {
        /**
         * The same model name is sent by both login flows.
         */
        const val DEVICE_MODEL = "Recoda M530"
    }
}
