/*
 * Robolectric tests of the video settings screen reached from the main screen after the supervisor
 * login. FreshDevice(unlocked = true) clears the lock, video and network DataStores and stores the
 * lock as off before MainActivity starts. Two tests drive the screen: saving and reloading the
 * server fields, and running the connection test and a test stream against the media server at
 * BackendConfig's host. The third test works on a VideoConfigViewModel built directly over its own
 * repository, without the screen.
 */
package com.callania.twentyfoulabs.ui

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.model.CameraConfig
import com.callania.twentyfoulabs.data.model.CameraFacing
import com.callania.twentyfoulabs.data.model.WebRTCServerConfig
import com.callania.twentyfoulabs.data.repository.VideoConfigRepository
import com.callania.twentyfoulabs.data.webrtc.WebRTCManager
import com.callania.twentyfoulabs.device.logged
import com.callania.twentyfoulabs.ui.screens.VideoConfigEvent
import com.callania.twentyfoulabs.ui.screens.VideoConfigUiState
import com.callania.twentyfoulabs.ui.screens.VideoConfigViewModel
import com.callania.twentyfoulabs.waitForText
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The video settings screen, opened from the unlocked main screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
class VideoSettingsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshDevice(unlocked = true)).around(compose)

    /**
     * Base URL of the media server; the WHIP endpoint shown on screen is this base plus
     * /<stream>/whip.
     */
    private val media = "http://${BackendConfig.MEDIAMTX_HOST}:${BackendConfig.MEDIAMTX_WEBRTC_PORT}"

    /**
     * The wait comes first because the settings button is not enabled yet when the main screen
     * first appears.
     */
    private fun open() {
        compose.waitUntilEnabled("Configuraci\u00f3n de video")
        compose.click("Configuraci\u00f3n de video")
        compose.waitForText("Servidor WebRTC")
    }

    @Test
    fun savedServerIsReloadedAndCancelDiscardsEdits() {
        compose.loginAsSupervisor()
        open()
        compose.type("Nombre del stream", "patrulla_7")
        compose.type("Usuario", "operador")
        compose.click("Guardar")
        compose.waitForText("Configuraci\u00f3n guardada")

        // Going back and opening again builds the screen anew, so the values below come from what
        // was saved.
        compose.onNodeWithContentDescription("Atr\u00e1s").performClick()
        open()
        compose.onNodeWithText("$media/patrulla_7/whip").assertExists()
        compose.onNodeWithText("Usuario: operador").assertExists()

        // The URL follows the edited stream name before anything is saved; Cancel must put back
        // the saved name.
        compose.type("Nombre del stream", "borrador")
        compose.waitForText("$media/borrador/whip")
        compose.click("Cancelar")
        compose.waitForText("$media/patrulla_7/whip")
    }

    @Test
    fun connectionTestAndTestStreamReachTheMediaServerAndBlankServerIsRefused() {
        // A name unique to each run keeps a stream left on the media server by an earlier run from
        // satisfying the check below.
        val stream = "mainui_${System.nanoTime()}"
        compose.loginAsSupervisor()
        open()
        compose.click("Probar conexi\u00f3n")
        compose.waitForText("Conexi\u00f3n exitosa al servidor WebRTC")
        compose.click("Continuar")

        compose.type("Nombre del stream", stream)
        compose.click("Iniciar transmisi\u00f3n de prueba")
        compose.waitForText("Streaming activo")
        // Reads the media server's listing over real HTTP and waits until the stream name appears
        // quoted in it, so this test needs the server reachable.
        compose.waitFor { "\"$stream\"" in URL("$media/").readText() }

        // Replacing the server with an empty text makes the next connection test fail on
        // validation.
        compose.type("Servidor", "")
        compose.click("Probar conexi\u00f3n")
        compose.waitUntil(15_000) { runCatching { compose.onNodeWithText("URL del servidor est\u00e1 vac\u00eda").assertExists() }.isSuccess }

        // Leaving the screen stops the test stream.
        compose.onNodeWithContentDescription("Atr\u00e1s").performClick()
        compose.waitFor { logged("WebRTCManager", "Stopping streaming") }
    }

    @Test
    fun editsAndSavesAfterASaveAreIgnoredUntilReloaded() {
        val repository = VideoConfigRepository(appContext)
        val viewModel = VideoConfigViewModel(repository, WebRTCManager(appContext))
        // The ViewModel loads the stored config first; events sent before Success would act on no
        // loaded state.
        compose.waitFor { viewModel.uiState.value is VideoConfigUiState.Success }
        viewModel.onEvent(VideoConfigEvent.UpdateServerConfig(WebRTCServerConfig(streamName = "patrulla_7")))
        viewModel.onEvent(VideoConfigEvent.SaveConfig)
        compose.waitFor { viewModel.uiState.value == VideoConfigUiState.Saved }

        viewModel.onEvent(VideoConfigEvent.UpdateCameraConfig(CameraConfig(CameraFacing.FRONT)))
        viewModel.onEvent(VideoConfigEvent.SaveConfig)
        // The state is still Saved from the first save, so this wait returns at once; the stored
        // values below show whether the second save wrote anything.
        compose.waitFor { viewModel.uiState.value == VideoConfigUiState.Saved }
        val stored = runBlocking { repository.getConfig() }!!
        assertEquals("patrulla_7", stored.webrtcServer.streamName)
        // BACK, not the FRONT sent above, shows the camera update after the first save was never
        // persisted.
        assertEquals(CameraFacing.BACK, stored.camera.cameraFacing)
    }
}
