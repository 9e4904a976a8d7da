package com.callania.twentyfoulabs.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import com.callania.twentyfoulabs.data.model.NetworkConfiguration
import com.callania.twentyfoulabs.data.repository.AdminLockRepository
import com.callania.twentyfoulabs.data.repository.NetworkConfigRepository
import com.callania.twentyfoulabs.data.repository.adminLockDataStore
import com.callania.twentyfoulabs.data.repository.videoConfigDataStore
import com.callania.twentyfoulabs.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

// Shared steps of the main screen and settings tests.

/**
 * Outer rule: device M530UI0001 with no session and default lock, video and network settings before
 * MainActivity starts, and again after the test: the DataStores outlive a test in this JVM.
 */
class FreshDevice(private val unlocked: Boolean = false) : ExternalResource() {
    override fun before() {
        reset()
        if (unlocked) runBlocking { AdminLockRepository(appContext).setLockState(false) }
        DeviceIdentity(appContext).configureSerial("M530UI0001")
    }

    override fun after() = reset()

    private fun reset() = runBlocking {
        AuthSessionStore(appContext).clear()
        appContext.adminLockDataStore.edit { it.clear() }
        appContext.videoConfigDataStore.edit { it.clear() }
        NetworkConfigRepository(appContext).saveConfig(NetworkConfiguration())
    }
}

/** Logs in as the stub's supervisor through the manual login form and waits for the main screen. */
fun ComposeTestRule.loginAsSupervisor() {
    click("Ingreso administrativo manual".also { waitForText(it) })
    type("Correo", "supervisor@example.com")
    type("Clave", "supervisor456")
    click("INGRESAR EN MODO PRUEBAS")
    waitForText("Estado del dispositivo")
}

/** Waits for a condition outside the UI; the main looper runs meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(15_000) { waitForIdle(); condition() }

fun ComposeTestRule.waitUntilEnabled(text: String) =
    waitUntil(15_000) { runCatching { onNodeWithText(text).assertIsEnabled() }.isSuccess }

fun ComposeTestRule.click(text: String) = onNodeWithText(text).performClick()

/** Replaces the text of the field labelled [label]. */
fun ComposeTestRule.type(label: String, text: String) = onNodeWithText(label).performTextReplacement(text)
