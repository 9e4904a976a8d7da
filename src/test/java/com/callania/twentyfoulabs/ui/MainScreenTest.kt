/*
 * Robolectric UI tests that log in through the manual form and check the main screen's device
 * status card and its network card. FreshDevice is the outer rule of the chain, so the DataStores
 * and the serial are reset before MainActivity launches and again after it ends. The first test
 * records a PTT clip, then posts a sticky battery broadcast and writes a photo into the evidence
 * folder before pressing the refresh button. The second test finds NetworkMonitor's callbacks
 * registered with the shadow ConnectivityManager and calls them directly with built capabilities.
 */
package com.callania.twentyfoulabs.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.BatteryManager
import android.os.Environment
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.data.network.NetworkMonitor
import com.callania.twentyfoulabs.waitForText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Device status and network status on the main screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
class MainScreenTest {
    /**
     * Not a rule on its own: the chain below wraps it inside FreshDevice, so the reset runs before
     * the activity launches and the cleanup after the activity has closed.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshDevice()).around(compose)

    @Test
    fun deviceStatusShowsTelemetryInfoEvidenceAndEventsAndRefreshes() {
        // Robolectric grants runtime permissions only when told to, so this is granted before the
        // PTT step records anything.
        shadowOf(appContext as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.loginAsSupervisor()
        // The evidence line starts at zero, which is the baseline for the counts checked after the
        // refresh.
        listOf("Serial: M530UI0001", "Red: ", "Almacenamiento libre: ", "Evidencias: 0 fotos, 0 clips PTT, 0 eventos")
            .forEach { compose.waitForText(it) }

        // A PTT clip's events are logged and shown at once among the recent events.
        compose.click("PTT")
        compose.waitForText("PTT_DOWN  PTT_")
        compose.click("Soltar PTT")
        compose.waitForText("PTT_UP  PTT_")

        // The battery reports 45 of 50, full, and a photo lands in the evidence folder: the button reads them.
        appContext.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL),
        )
        // mkdirs is needed because the evidence subfolder does not exist yet under a fresh
        // Robolectric file system.
        File(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "evidence/IMG_1.jpg")
            .apply { parentFile!!.mkdirs() }.writeText("jpg")
        compose.click("Actualizar estado")
        // 45 of a scale of 50 gives 45 * 100 / 50 = 90 percent, and the FULL status is shown as
        // charging.
        compose.onNodeWithText("Bater\u00eda: 90% (cargando)").assertExists()
        // The 1 photo is IMG_1.jpg written above, and the 2 events are the PTT_DOWN and PTT_UP
        // logged by the clip.
        compose.onNodeWithText("Evidencias: 1 fotos, 0 clips PTT, 2 eventos").assertExists()
    }

    @Test
    fun networkCardFollowsWifiLosingAndRegainingInternet() {
        compose.loginAsSupervisor()
        val manager = appContext.getSystemService(ConnectivityManager::class.java)!!
        // Matching by class-name prefix also catches nested and anonymous classes inside
        // NetworkMonitor (named NetworkMonitor$...), while callbacks from other registrants are
        // skipped; the lambda re-reads the list on each call.
        val monitor = { shadowOf(manager).networkCallbacks.filter { it.javaClass.name.startsWith(NetworkMonitor::class.java.name) } }
        // Without this wait, wifi() below could iterate an empty list and change nothing, because
        // the monitor registers only after the main screen starts.
        compose.waitFor { monitor().isNotEmpty() }
        // INTERNET is always present, so validated alone decides whether the network counts as
        // having working internet.
        fun capabilities(transport: Int, validated: Boolean) = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(transport)
            shadowOf(it).addCapability(NET_CAPABILITY_INTERNET)
            if (validated) shadowOf(it).addCapability(NET_CAPABILITY_VALIDATED)
        }
        fun wifi(validated: Boolean) = monitor().forEach { callback ->
            val capabilities = capabilities(TRANSPORT_WIFI, validated)
            // The shadow manager is updated first so that a query for the active network's
            // capabilities agrees with what the callback is handed.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
            callback.onCapabilitiesChanged(manager.activeNetwork!!, capabilities)
        }

        // Wi-Fi without validation: the card falls back to mobile data and shows the backup
        // banner.
        wifi(validated = false)
        compose.waitForText("Respaldo activo")
        compose.onNodeWithText("Conexi\u00f3n activa: Datos m\u00f3viles").assertExists()
        compose.onNodeWithText("Internet por Wi-Fi: No").assertExists()

        wifi(validated = true)
        compose.waitForText("Conexi\u00f3n activa: Wi-Fi")
        compose.onNodeWithText("Internet por Wi-Fi: S\u00ed").assertExists()
        // Counted with substring matching so that no node containing the banner text remains
        // anywhere.
        compose.onAllNodesWithText("Respaldo activo", substring = true).assertCountEquals(0)

        // Cellular, validated in the background, updates its capabilities: Wi-Fi stays the active connection.
        monitor().forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(9), capabilities(TRANSPORT_CELLULAR, true)) }
        Thread.sleep(500) // statuses are handled on an IO thread
        // Checked after a fixed pause rather than with a wait: the expected text is already on
        // screen, so a wait would pass before the cellular callback was handled.
        compose.onNodeWithText("Conexi\u00f3n activa: Wi-Fi").assertExists()
    }
}
