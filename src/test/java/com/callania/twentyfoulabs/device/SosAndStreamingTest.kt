/*
 * Drives MainViewModel's SOS and streaming paths on a logged-in MainActivity against the live
 * backend and media server. start() saves a VideoConfiguration and then collects every
 * streamingState value into states, so tests can assert on the whole sequence and on its last
 * entry. The SOS test checks MQTT events, the WHIP URL and camera in WebRTCManager's log, and that
 * stopping the video ends the SOS session. The F5 test covers the admin lock, stopping with F7 and
 * the saved auto-stop time.
 */
package com.callania.twentyfoulabs.device

import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.model.VideoConfiguration
import com.callania.twentyfoulabs.data.model.VideoQualityConfig
import com.callania.twentyfoulabs.data.model.WebRTCServerConfig
import com.callania.twentyfoulabs.data.repository.AdminLockRepository
import com.callania.twentyfoulabs.data.repository.VideoConfigRepository
import com.callania.twentyfoulabs.ui.screens.MainUiEvent
import com.callania.twentyfoulabs.ui.screens.MainViewModel
import com.callania.twentyfoulabs.ui.screens.StreamingState
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SOS with live video, and F5/F7 streaming with the saved video settings and the admin lock. */
@RunWith(RobolectricTestRunner::class)
class SosAndStreamingTest {
    /**
     * Lazy, so the login happens the first time a test touches activity or vm, which start() does
     * through vm.
     */
    private val activity by lazy { launchLoggedIn() }
    private val vm by lazy { ViewModelProvider(activity)[MainViewModel::class.java] }
    /**
     * Written by the collector and read while waitFor polls, so a copy-on-write list.
     */
    private val states = CopyOnWriteArrayList<StreamingState>()

    private fun start(config: VideoConfiguration) {
        runBlocking { VideoConfigRepository(app).saveConfig(config) }
        // Unconfined runs the collector in the emitting thread, so each state lands in states as
        // it is set. The first value collected is the state before any action, which the lock
        // check expects to be Stopped.
        vm.streamingState.onEach { states += it }.launchIn(CoroutineScope(Dispatchers.Unconfined))
    }

    /**
     * Only a key-down is sent; no matching key-up follows.
     */
    private fun press(keyCode: Int) = activity.onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    /**
     * This log line is taken as the sign that the WHIP answer was applied to the peer connection.
     */
    private fun whipAnswered() = waitFor { logged("WebRTCManager", "Remote description set successfully") }

    @Test
    fun sosPublishesAlertsAndStreamsTheFrontCamera() {
        start(VideoConfiguration())
        MqttWatch().use { mqtt ->
            var alert: Result<Int>? = null
            // The callback stores the alert result, so success is seen only when the backend
            // answered.
            vm.triggerSosFromUi { alert = it }
            waitFor { mqtt.saw("SOS") && alert?.isSuccess == true }
            assertTrue(activity.deviceController.recentEvents().any { it.type == "SOS" })
            // The countdown must be running: for example 598 passes, while 0, 600 or a non-Active
            // state do not.
            waitFor { (states.last() as? StreamingState.Active)?.secondsRemaining in 1..599 } // counting down
            // indexOfFirst finds the first Active state, and the entry just before it must be
            // Connecting.
            assertEquals(StreamingState.Connecting, states[states.indexOfFirst { it is StreamingState.Active } - 1])
            assertTrue(logged("WebRTCManager", "Starting streaming to: ${BackendConfig.MEDIAMTX_BASE_URL}/sos/u/2/whip"))
            assertTrue(logged("WebRTCManager", "Using camera: front"))
            whipAnswered()

            vm.stopVideoFromUi()
            // Stopping must reach both the state flow and the MQTT topic.
            waitFor { states.last() == StreamingState.Stopped && mqtt.saw("VIDEO_STREAM_STOPPED") }
        }

        // A second SOS whose video is stopped with the streaming toggle ends its session too.
        vm.triggerSosFromUi()
        waitFor { states.last() is StreamingState.Active }
        // ToggleStreaming while Active stops the stream; the wait shows that this also ends the
        // SOS session.
        vm.onEvent(MainUiEvent.ToggleStreaming)
        waitFor { !vm.isSosSessionActive() }
    }

    @Test
    fun f5IsIgnoredWhileLockedThenStreamsSavedSettingsUntilF7OrAutoStop() {
        // serverUrl gets the bare MEDIAMTX_HOST; the log check below shows the app adds the
        // scheme, port and /whip around it.
        val server = WebRTCServerConfig(serverUrl = BackendConfig.MEDIAMTX_HOST, streamName = "device-tests/f5")
        // A 3 s auto-stop makes the last phase end by itself well inside its 8 s wait.
        start(VideoConfiguration(webrtcServer = server, video = VideoQualityConfig(autoStopTimeSeconds = 3)))
        val lock = AdminLockRepository(app)
        runBlocking { lock.setLockState(true) }
        press(KeyEvent.KEYCODE_F5)
        waitFor { logged("MainViewModel", "App bloqueada") }
        // The locked press changed nothing: only the initial Stopped was collected.
        assertEquals(listOf(StreamingState.Stopped), states)

        runBlocking { lock.setLockState(false) }
        Thread.sleep(1_100) // F5 debounce
        press(KeyEvent.KEYCODE_F5)
        waitFor { states.last() is StreamingState.Active }
        assertTrue(logged("WebRTCManager", "Starting streaming to: http://${server.serverUrl}:18889/device-tests/f5/whip"))
        whipAnswered()
        // F7 stops a stream that F5 started.
        press(KeyEvent.KEYCODE_F7)
        waitFor { states.last() == StreamingState.Stopped }

        Thread.sleep(1_100)
        press(KeyEvent.KEYCODE_F5)
        waitFor { states.last() is StreamingState.Active }
        waitFor(8_000) { states.last() == StreamingState.Stopped } // the saved 3 s auto-stop, no F7
    }
}
