/*
 * Compose tests of the connection settings screen, opened from an unlocked main screen. show()
 * scrolls the single scrollable list to a text, tap() scrolls and then clicks, and selected()
 * polls until that option reports selected. The first test saves DNS, proxy and priority, goes
 * back, reopens the screen to see the values reloaded, and checks that Cancelar reverts an unsaved
 * priority choice. The second test plays the system's answers to WifiConnector's network request
 * through Robolectric's ConnectivityManager shadow.
 */
package com.callania.twentyfoulabs.ui

import android.net.ConnectivityManager
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.data.network.WifiConnector
import com.callania.twentyfoulabs.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork

/**
 * The connection settings screen, opened from the unlocked main screen. On the default screen
 * size: under a size qualifier Robolectric's dialogs with text fields never get idle (robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConnectionSettingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshDevice(unlocked = true)).around(compose)

    /** Scrolls the settings list to the node with [text]. */
    private fun show(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * Scrolls first so the node is on screen before compose.click.
     */
    private fun tap(text: String) = show(text).also { compose.click(text) }

    /**
     * Polls for up to 15 s, scrolling on each try, until assertIsSelected stops throwing.
     */
    private fun selected(text: String) =
        compose.waitUntil(15_000) { runCatching { show(text); compose.onNodeWithText(text).assertIsSelected() }.isSuccess }

    private fun open() {
        compose.onNodeWithText("Configuraci\u00f3n de conexi\u00f3n").performScrollTo().performClick()
        compose.waitForText("Configurar Wi-Fi")
    }

    @Test
    fun dnsProxyAndPriorityAreSavedReloadedAndCancelDiscards() {
        compose.loginAsSupervisor()
        open()
        tap("Configurar DNS")
        compose.click("Usar DNS personalizado")
        compose.type("DNS primario", "10.0.0.53")
        compose.type("DNS secundario", "10.0.0.54")
        compose.click("Aceptar")
        tap("Configurar proxy")
        compose.click("Usar proxy")
        compose.type("Host del proxy", "proxy.local")
        compose.type("Puerto del proxy", "3128")
        compose.click("Aceptar")
        tap("Solo Wi-Fi")
        tap("Guardar")
        compose.waitForText("Configuraci\u00f3n guardada")

        compose.onNodeWithContentDescription("Atr\u00e1s").performClick()
        // Going back shows the saved priority on the main screen.
        compose.waitForText("Prioridad: Solo Wi-Fi")
        open()
        // show() throws when no node has the text, so simply scrolling to each line checks that
        // the value was reloaded.
        listOf("Primario: 10.0.0.53", "Secundario: 10.0.0.54", "Proxy: proxy.local:3128").forEach(::show)
        selected("Solo Wi-Fi")

        tap("Datos m\u00f3viles primero")
        selected("Datos m\u00f3viles primero")
        // Cancelar drops the unsaved choice, so the saved one is selected again.
        tap("Cancelar")
        selected("Solo Wi-Fi")
    }

    @Test
    fun wifiSaveReportsTheConnectionResult() {
        compose.loginAsSupervisor()
        open()
        tap("Configurar Wi-Fi")
        compose.type("SSID", "Patrulla-5G")
        compose.type("Contrase\u00f1a", "clave1234")
        compose.click("Aceptar")
        tap("Guardar")
        // Robolectric never answers the network request: the test plays the system finding no such network.
        val manager = appContext.getSystemService(ConnectivityManager::class.java)!!
        // Matching on the class-name prefix also catches WifiConnector's nested and anonymous
        // callback classes.
        val request = { shadowOf(manager).networkCallbacks.filter { it.javaClass.name.startsWith(WifiConnector::class.java.name) } }
        compose.waitFor { request().isNotEmpty() }
        // Each pending callback is told the network is unavailable, which the screen reports after
        // saving.
        request().forEach { it.onUnavailable() }
        compose.waitForText("Configuraci\u00f3n guardada. Error de conexi\u00f3n: No disponible")
        compose.click("Seguir editando")
        compose.waitForText("Red: Patrulla-5G")

        // The system brings the network up: the request that holds it stays registered.
        tap("Guardar")
        compose.waitFor { request().isNotEmpty() }
        val held = request()
        // The callbacks held from this second save are told the network came up.
        held.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        compose.waitForText("Configuraci\u00f3n guardada")
        // Equal lists mean the same callbacks stay registered after success.
        assertEquals(held, request())
    }
}
