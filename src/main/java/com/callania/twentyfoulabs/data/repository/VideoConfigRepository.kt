/*
 * Follows the network repository's pattern without a flow. getConfig reads videoConfigDataStore
 * once and decodes the key, and saveConfig overwrites the key with the encoded configuration.
 */
package com.callania.twentyfoulabs.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.callania.twentyfoulabs.data.model.VideoConfiguration
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * Keeps the VideoConfiguration as JSON in one preference of videoConfigDataStore.
 */
class VideoConfigRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val CONFIG_KEY = stringPreferencesKey("video_config_json")
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Returns null while no configuration has been saved.
     */
    suspend fun getConfig(): VideoConfiguration? =
        context.videoConfigDataStore.data.first()[CONFIG_KEY]?.let {
            // Malformed stored JSON throws here rather than returning null.
            json.decodeFromString(VideoConfiguration.serializer(), it)
        }

    suspend fun saveConfig(config: VideoConfiguration) {
        // edit is transactional, so a reader sees either the old JSON or the new one.
        context.videoConfigDataStore.edit { preferences ->
            preferences[CONFIG_KEY] = json.encodeToString(VideoConfiguration.serializer(), config)
        }
    }
}
