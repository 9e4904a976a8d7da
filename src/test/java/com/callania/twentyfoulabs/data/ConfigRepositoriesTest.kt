/*
 * Checks that NetworkConfigRepository and VideoConfigRepository read back exactly what they saved,
 * reading through a second repository instance and, for the network repository, also through
 * configFlow. Both backing DataStores are wiped before and after each test. The network store is
 * reached by reflection because the test cannot see it directly.
 */
package com.callania.twentyfoulabs.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.callania.twentyfoulabs.data.model.CameraConfig
import com.callania.twentyfoulabs.data.model.CameraFacing
import com.callania.twentyfoulabs.data.model.DnsConfig
import com.callania.twentyfoulabs.data.model.NetworkConfiguration
import com.callania.twentyfoulabs.data.model.NetworkPriority
import com.callania.twentyfoulabs.data.model.ProxyConfig
import com.callania.twentyfoulabs.data.model.VideoConfiguration
import com.callania.twentyfoulabs.data.model.VideoQualityConfig
import com.callania.twentyfoulabs.data.model.VideoResolution
import com.callania.twentyfoulabs.data.model.WebRTCServerConfig
import com.callania.twentyfoulabs.data.model.WifiConfig
import com.callania.twentyfoulabs.data.repository.NetworkConfigRepository
import com.callania.twentyfoulabs.data.repository.VideoConfigRepository
import com.callania.twentyfoulabs.data.repository.videoConfigDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings storage: each settings repository answers null until a configuration is saved, then that one. */
@RunWith(RobolectricTestRunner::class)
class ConfigRepositoriesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // The DataStores are process-wide singletons that outlive a Robolectric test, so each test
    // starts and ends with them empty (the network one is private to its file).
    @Suppress("UNCHECKED_CAST")
    private val networkStore = Class.forName("com.callania.twentyfoulabs.data.repository.NetworkConfigRepositoryKt")
        .getDeclaredMethod("getNetworkConfigDataStore", Context::class.java)
        .apply { isAccessible = true }
        .invoke(null, context) as DataStore<Preferences>

    @Before
    @After
    fun clearStores() = runBlocking {
        context.videoConfigDataStore.edit { it.clear() }
        // networkStore is found by class and method name and invoked as a static method with the
        // context as argument. Renaming the property or its file makes that lookup throw as soon
        // as the test class is constructed.
        networkStore.edit { it.clear() }
        // edit returns Preferences, so ending with Unit makes the function return void, as JUnit
        // requires of @Before and @After methods.
        Unit
    }

    @Test
    fun networkConfigRoundTrips() = runBlocking {
        val repository = NetworkConfigRepository(context)
        // An empty store gives null rather than a default configuration.
        assertNull(repository.getConfig())
        val config = NetworkConfiguration(
            wifi = WifiConfig(ssid = "Central", password = "clave-wifi", ipAddress = "10.0.0.20"),
            proxy = ProxyConfig(enabled = true, host = "proxy.local", port = 3128, bypassHosts = listOf("localhost")),
            dns = DnsConfig(useCustomDns = true, dns1 = "1.1.1.1", dns2 = "8.8.8.8"),
            networkPriority = NetworkPriority.MOBILE_FIRST,
        )
        repository.saveConfig(config)
        // Compared with equals against the saved value, so every field must come back equal,
        // including the nested list and the enum.
        assertEquals(config, repository.getConfig())
        // The first value of a fresh repository's configFlow must match too, so the data comes
        // from the store and not from anything held by the first instance.
        assertEquals(config, NetworkConfigRepository(context).configFlow.first())
    }

    @Test
    fun videoConfigRoundTrips() = runBlocking {
        val repository = VideoConfigRepository(context)
        assertNull(repository.getConfig())
        val config = VideoConfiguration(
            webrtcServer = WebRTCServerConfig(serverUrl = "media.local", serverPort = 8889, streamName = "unidad7"),
            camera = CameraConfig(cameraFacing = CameraFacing.FRONT, cameraId = "1"),
            video = VideoQualityConfig(resolution = VideoResolution.RES_1080P, frameRate = 24, autoStopTimeSeconds = 120),
        )
        repository.saveConfig(config)
        // Read back through a new instance, as in the network case.
        assertEquals(config, VideoConfigRepository(context).getConfig())
    }
}
