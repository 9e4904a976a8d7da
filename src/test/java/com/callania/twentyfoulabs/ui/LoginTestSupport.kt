package com.callania.twentyfoulabs.ui

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule

val appContext: Context get() = ApplicationProvider.getApplicationContext()

fun storedToken(): String? = runBlocking { AuthSessionStore(appContext).token.first() }

/**
 * Shared frame of the login tests: device M530TEST01 with no saved session (the DataStore behind
 * AuthSessionStore is one instance per JVM, so an earlier test's token would otherwise remain), and
 * MainActivity closed after each test so none of its coroutines is left waiting on the main looper.
 */
abstract class LoginTestBase {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var app: ActivityScenario<MainActivity>? = null

    @Before
    fun freshDevice() {
        runBlocking { AuthSessionStore(appContext).clear() }
        DeviceIdentity(appContext).configureSerial("M530TEST01")
    }

    @After
    fun closeApp() {
        app?.close()
    }

    /** Starts MainActivity, closing the one started before. */
    fun start(): ActivityScenario<MainActivity> {
        app?.close()
        return ActivityScenario.launch(MainActivity::class.java).also { app = it }
    }

    /** Waits until the scan button is enabled: the saved session check has ended. */
    fun waitForLoginReady() = compose.waitUntil(15_000) {
        runCatching { compose.onNodeWithText("ESCANEAR FOTOCHECK QR").assertIsEnabled() }.isSuccess
    }
}
