package com.callania.twentyfoulabs.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// DataStore extension for video config preferences
val Context.videoConfigDataStore: DataStore<Preferences> by preferencesDataStore(name = "video_config")
