package com.callania.twentyfoulabs.data.repository

import android.content.Context
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.callania.twentyfoulabs.data.model.AdminLockConfig
import com.callania.twentyfoulabs.data.model.hashPin
import com.callania.twentyfoulabs.data.model.isValidPin
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take

@Singleton
class AdminLockRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val PIN_HASH_KEY = stringPreferencesKey("admin_pin_hash")
    private val LOCKED_KEY = stringPreferencesKey("admin_locked")

    /**
     * Flujo que emite la configuración actual de bloqueo
     */
    val lockState: Flow<AdminLockConfig>
        get() = context.adminLockDataStore.data.map { preferences ->
            val locked = preferences[LOCKED_KEY]?.toBoolean() ?: true
            val pinHash = preferences[PIN_HASH_KEY] ?: getDefaultPinHash()
            AdminLockConfig(isLocked = locked, pinHash = pinHash)
        }

    /**
     * Establece el estado de bloqueo
     */
    suspend fun setLockState(locked: Boolean) {
        context.adminLockDataStore.edit { preferences ->
            preferences[LOCKED_KEY] = locked.toString()
        }
    }

    /**
     * Verifica si un PIN es correcto
     */
    suspend fun verifyPin(pin: String): Boolean {
        val storedHash = getPinHash()
        return hashPin(pin) == storedHash
    }

    /**
     * Cambia el PIN del administrador
     * @param oldPin PIN actual para verificación
     * @param newPin Nuevo PIN
     * @return true si el cambio fue exitoso
     */
    suspend fun changePin(oldPin: String, newPin: String): Boolean {
        // Verificar el PIN actual
        if (!verifyPin(oldPin)) {
            return false
        }

        // Validar nuevo PIN
        if (!isValidPin(newPin)) {
            return false
        }

        // Hashear y guardar el nuevo PIN
        val newHash = hashPin(newPin)
        savePinHash(newHash)
        return true
    }

    /**
     * Obtiene el hash del PIN almacenado
     */
    private suspend fun getPinHash(): String {
        val stored = context.adminLockDataStore.data.take(1).firstOrNull()?.get(PIN_HASH_KEY)
        if (stored != null) return stored
        // Si no hay hash almacenado, intentar cargar de Settings.Secure como fallback
        val default = Settings.Secure.getString(context.contentResolver, "admin_pin")
        if (!default.isNullOrEmpty()) {
            val hash = hashPin(default)
            savePinHash(hash)
            return hash
        }
        // Si no hay valor en Settings.Secure, retornar un PIN por defecto
        return hashPin(AdminLockConfig.DEFAULT_PIN)
    }

    /**
     * Guarda un nuevo hash de PIN
     */
    private suspend fun savePinHash(hash: String) {
        context.adminLockDataStore.edit { preferences ->
            preferences[PIN_HASH_KEY] = hash
        }
    }

    /**
     * Obtiene el PIN por defecto desde Settings.Secure
     */
    private suspend fun getDefaultPinHash(): String {
        val default = Settings.Secure.getString(context.contentResolver, "admin_pin")
        return if (default.isNullOrEmpty()) {
            // Si no hay valor en Settings.Secure, usar un PIN por defecto
            hashPin(AdminLockConfig.DEFAULT_PIN)
        } else {
            hashPin(default)
        }
    }

    /**
     * Obtiene el estado de bloqueo
     */
    suspend fun isLocked(): Boolean {
        return context.adminLockDataStore.data.take(1).firstOrNull()?.get(LOCKED_KEY)?.toBoolean() ?: true
    }
}
