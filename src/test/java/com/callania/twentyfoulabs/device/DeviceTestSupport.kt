package com.callania.twentyfoulabs.device

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import com.callania.twentyfoulabs.ui.screens.AuthUiState
import com.callania.twentyfoulabs.ui.screens.AuthViewModel
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// Helpers shared by the device job tests.
val app: Application get() = ApplicationProvider.getApplicationContext()

/** Main-thread crashes (e.g. a failing coroutine on Dispatchers.Main), which would stop the app on a device. */
private val crashes = CopyOnWriteArrayList<Throwable>()

/** MainActivity with serial M530DEV001, logged in as user 2 through its AuthViewModel. */
fun launchLoggedIn(): MainActivity {
    crashes.clear()
    Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    DeviceIdentity(app).configureSerial("M530DEV001")
    runBlocking { AuthSessionStore(app).clear() } // the DataStore outlives earlier tests in this JVM
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val auth = ViewModelProvider(activity)[AuthViewModel::class.java]
    auth.login("supervisor@example.com", "supervisor456")
    waitFor { auth.state.value is AuthUiState.Authenticated }
    return activity
}

/** Runs the main looper until [condition] holds; fails on a main-thread crash. */
fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        crashes.firstOrNull()?.let { throw AssertionError("app crashed", it) }
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun broadcast(intent: Intent) {
    app.sendBroadcast(intent)
    shadowOf(Looper.getMainLooper()).idle()
}

fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

/** BackendIntegrationManager got a 2xx answer to POST /mobile/v1/[path]. */
fun posted(path: String) = logged("BackendIntegration", "POST $path OK")

/** mosquitto_sub on the device's event topic, subscribed once constructed. */
class MqttWatch : AutoCloseable {
    private val lines = CopyOnWriteArrayList<String>()
    private val process = ProcessBuilder(
        "stdbuf", "-oL", "mosquitto_sub", "-d", "-h", BackendConfig.HOST, "-t", "m530/M530DEV001/events",
    ).redirectErrorStream(true).start()

    init {
        thread(isDaemon = true) { runCatching { process.inputStream.bufferedReader().forEachLine { lines += it } } }
        waitFor { lines.any { "SUBACK" in it } }
    }

    fun saw(event: String) = lines.any { "\"event\":\"$event\"" in it }

    override fun close() = process.destroy()
}
