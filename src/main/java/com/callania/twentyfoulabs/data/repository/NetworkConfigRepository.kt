/*
 * Stores one NetworkConfiguration as a JSON string under a single key of the network_config
 * DataStore, which the top-level preferencesDataStore delegate creates. configFlow decodes that
 * key on every DataStore emission. getConfig reads the flow's current value, and saveConfig
 * replaces the whole JSON in one edit.
 */
package com.callania.twentyfoulabs.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.callania.twentyfoulabs.data.model.NetworkConfiguration
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

// DataStore extension for network config preferences
private val Context.networkConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "network_config")

/**
 * Keeps the NetworkConfiguration as JSON in one DataStore preference.
 */
class NetworkConfigRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // Renaming this key makes stored configurations unreachable, and reads then return null.
    private val CONFIG_KEY = stringPreferencesKey("network_config_json")
    // ignoreUnknownKeys keeps JSON with fields NetworkConfiguration no longer has decodable;
    // malformed JSON makes the flow throw.
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Emits the stored configuration, or null while none has been saved.
     */
    val configFlow: Flow<NetworkConfiguration?> = context.networkConfigDataStore.data.map { preferences ->
        preferences[CONFIG_KEY]?.let { json.decodeFromString(NetworkConfiguration.serializer(), it) }
    }

    suspend fun getConfig(): NetworkConfiguration? = configFlow.first()

    suspend fun saveConfig(config: NetworkConfiguration) {
        context.networkConfigDataStore.edit { preferences ->
            preferences[CONFIG_KEY] = json.encodeToString(NetworkConfiguration.serializer(), config)
        }
    }
}
