/*
 * Persists an AuthSession in a preferences DataStore and exposes the stored access and refresh
 * tokens as flows. save writes every field in one edit transaction, so token and refreshToken
 * readers see the new values together. clear empties the whole store. Both flows re-emit on any
 * change to the store, giving null when their key is absent.
 */
package com.callania.twentyfoulabs.data.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.authDataStore by preferencesDataStore(name = "auth_session")

@Singleton
class AuthSessionStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    val token: Flow<String?> = context.authDataStore.data.map { prefs ->
        prefs[Keys.token]
    }

    val refreshToken: Flow<String?> = context.authDataStore.data.map { prefs ->
        prefs[Keys.refreshToken]
    }

    suspend fun save(session: AuthSession) {
        context.authDataStore.edit { prefs ->
            prefs[Keys.token] = session.token
            // A null or blank refresh token deletes the stored one, so an old refresh token is not
            // kept beside a new access token.
            session.refreshToken?.takeIf { it.isNotBlank() }?.let {
                prefs[Keys.refreshToken] = it
            } ?: prefs.remove(Keys.refreshToken)
            prefs[Keys.userName] = session.user.name
            prefs[Keys.userEmail] = session.user.email
            prefs[Keys.userRole] = session.user.role
            // The session's own device takes precedence over the user's assigned device. If
            // neither gives a non-blank serial, the previously stored serial stays.
            val serial = session.device?.serialNumber ?: session.user.assignedDevice?.serialNumber
            if (!serial.isNullOrBlank()) {
                prefs[Keys.deviceSerial] = serial
            }
        }
    }

    suspend fun clear() {
        context.authDataStore.edit { it.clear() }
    }

    private object Keys {
        val token = stringPreferencesKey("jwt_token")
        val refreshToken = stringPreferencesKey("refresh_token")
        val userName = stringPreferencesKey("user_name")
        val userEmail = stringPreferencesKey("user_email")
        val userRole = stringPreferencesKey("user_role")
        val deviceSerial = stringPreferencesKey("device_serial")
    }
}
