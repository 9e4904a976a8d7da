/*
 * Runs BackendIntegrationManager against live services from Robolectric. One test watches the
 * broker with the mosquitto_sub command-line client. The others log in through AuthRepository and
 * block on the manager's callbacks. Login and the manager are given the same store and identity.
 */
package com.callania.twentyfoulabs.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.callania.twentyfoulabs.data.auth.AuthApiClient
import com.callania.twentyfoulabs.data.auth.AuthRepository
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.backend.BackendIntegrationManager
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import java.io.File
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * MQTT, SOS, upload and bookmark through BackendIntegrationManager against mosquitto and the stub
 * backend. Each test uses a fresh serial, so the stub (which outlives the tests) has no media for it yet.
 */
@RunWith(RobolectricTestRunner::class)
class BackendIntegrationManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Eight characters of a random UUID are uppercased, so a UUID starting with 3f2a9c1b gives
     * M530DATA3F2A9C1B.
     */
    private val serial = "M530DATA" + UUID.randomUUID().toString().take(8).uppercase()
    private val identity = DeviceIdentity(context).apply { configureSerial(serial) }
    private val store = AuthSessionStore(context)
    private val auth = AuthRepository(AuthApiClient(identity), store, identity)
    private val manager = BackendIntegrationManager(context, store, identity)

    // The session DataStore outlives a Robolectric test: start and end with it empty.
    @Before
    @After
    fun clearStore() = runBlocking { store.clear() }

    private fun login() = runBlocking { auth.login("agent@example.com", "secreto123") }

    /**
     * Turns a callback-style call into a blocking result: the first value passed to the callback
     * completes the future. get throws TimeoutException if 20 seconds pass without one.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T =
        CompletableFuture<T>().also { future -> call { future.complete(it) } }.get(20, TimeUnit.SECONDS)

    @Test
    fun publishReachesTheBroker() {
        val topic = "m530/$serial/events"
        // -C 1 makes the subscriber exit after one message, and -W 10 makes it exit after ten
        // seconds without one. In that case its output is empty and the JSON parse below fails the
        // test.
        val sub = ProcessBuilder(
            "mosquitto_sub", "-h", BackendConfig.HOST, "-p", "${BackendConfig.MQTT_PORT}",
            "-C", "1", "-W", "10", "-t", topic,
        ).start()
        // QoS 0 is lost until the subscription is in place, so publish until one arrives.
        while (!sub.waitFor(300, TimeUnit.MILLISECONDS)) {
            manager.publish("SOS_TRIGGERED", JSONObject().put("source", "test"))
        }
        // The published message wraps the payload together with the event name and the device
        // serial.
        val message = JSONObject(sub.inputStream.bufferedReader().readText())
        assertEquals("SOS_TRIGGERED", message.getString("event"))
        assertEquals(serial, message.getString("serial"))
        assertEquals("test", message.getJSONObject("payload").getString("source"))
    }

    @Test
    fun sosAlertGivesIdThenTheUsersVideoTarget() {
        // The user id from login is what the expected SOS path and WHIP URL are built from.
        val userId = login().user.id!!.toLong()
        val target = CompletableFuture<Pair<String, String>>()
        // done receives the alert id. The second callback reports the stream path and WHIP URL,
        // and its future is awaited separately for up to ten seconds.
        val id = await<Result<Int>> { done ->
            manager.sendSosAlert(-12.05, -77.04, done) { path, whip -> target.complete(path to whip) }
        }
        assertTrue(id.getOrThrow() > 0)
        assertEquals("sos/u/$userId" to BackendConfig.sosWhipUrl(userId), target.get(10, TimeUnit.SECONDS))
    }

    @Test
    fun bookmarkNeedsASessionAndAnUploadedMedia() {
        // With the store cleared and no login yet, the bookmark fails.
        assertTrue(await(manager::bookmarkLastMedia).isFailure)
        login()
        // After login the fresh serial has no media yet, so the failure message must start with
        // HTTP 404.
        val missing = await(manager::bookmarkLastMedia).exceptionOrNull()
        assertTrue("${missing?.message}", missing?.message.orEmpty().startsWith("HTTP 404"))

        // A 64-byte file holding the bytes 0 through 63.
        val photo = File(context.cacheDir, "evidence.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        manager.uploadMedia(photo, "photo", JSONObject().put("source", "test"))
        // The upload runs in the background; the bookmark succeeds once the stub has recorded it.
        val deadline = System.currentTimeMillis() + 10_000
        var bookmark = await(manager::bookmarkLastMedia)
        // Polls every 200 ms until a success or until ten seconds have passed. Each await can
        // itself block up to 20 seconds, so the loop can end after the deadline.
        while (bookmark.isFailure && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            bookmark = await(manager::bookmarkLastMedia)
        }
        // On failure the assertion message shows the whole Result, including its exception.
        assertTrue("$bookmark", bookmark.getOrThrow() > 0)
    }
}
