package com.callania.twentyfoulabs.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// DataStore extension for admin lock preferences
val Context.adminLockDataStore: DataStore<Preferences> by preferencesDataStore(name = "admin_lock")
