/*
 * Shows a short animated splash, then hosts a Compose navigation graph that starts at the login
 * route and moves to the main route once the shared auth view model reports Authenticated.
 * Alongside the UI, the activity asks for camera, audio and location permissions at creation. It
 * watches that same auth state to start the PTT voice channel on login and stop it on logout. It
 * also turns hardware key presses into PTT and camera commands, and opens the camera as a separate
 * activity with a photo or video mode extra.
 */
package com.callania.twentyfoulabs

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.callania.twentyfoulabs.camera.M530CameraActivity
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.device.M530DeviceController
import com.callania.twentyfoulabs.data.ptt.PttManager
import com.callania.twentyfoulabs.navigation.LocalNavigationHandler
import com.callania.twentyfoulabs.navigation.rememberNavigationHandler
import com.callania.twentyfoulabs.ui.screens.AuthUiState
import com.callania.twentyfoulabs.ui.screens.AuthViewModel
import com.callania.twentyfoulabs.ui.screens.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Splash mínimo: fondo sólido sin gradiente, fade-in + zoom sutil. */
@Composable
private fun M530StartupSplash() {
    // Both values are remembered so that recomposition does not reset them: the splash starts
    // fully transparent at 90% size.
    val alpha = remember { Animatable(0f) }
    val scale = remember { Animatable(0.9f) }

    // Keyed on Unit, so the animation runs once when the splash enters composition. The two child
    // launches make the fade and the zoom run at the same time over the same 1000 ms, rather than
    // one after the other.
    LaunchedEffect(Unit) {
        launch { alpha.animateTo(1f, tween(1000, easing = FastOutSlowInEasing)) }
        launch { scale.animateTo(1f, tween(1000, easing = FastOutSlowInEasing)) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF071827)),
        contentAlignment = Alignment.Center
    ) {
        // Opacity and scale are applied to the whole column, so the titles, the bar and the status
        // text fade and grow as one block. Scale is read inside the graphicsLayer block, so its
        // changes are applied at the layer stage.
        Column(
            modifier = Modifier
                .alpha(alpha.value)
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BasicText(
                text = "GEOSATELITAL",
                style = TextStyle(
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(8.dp))
            BasicText(
                text = "M530 COMMAND",
                style = TextStyle(
                    color = Color(0xFF00D7FF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            )
            Spacer(Modifier.height(28.dp))
            // Thin accent bar, 100 by 3 dp, in the same cyan as the subtitle.
            Box(
                modifier = Modifier
                    .width(100.dp)
                    .height(3.dp)
                    .background(Color(0xFF00D7FF))
            )
            Spacer(Modifier.height(12.dp))
            BasicText(
                text = "INICIANDO...",
                style = TextStyle(
                    color = Color(0xFFB7C6D3),
                    fontSize = 11.sp
                )
            )
        }
    }
}

@Composable
fun AppNavigation(
    viewModel: MainViewModel,
    onOpenPhotoCamera: () -> Unit,
    onOpenVideoCamera: () -> Unit
) {
    // The controller is remembered across recompositions and shared by the navigation handler, the
    // auth effect below and the graph builder, so all of them act on one back stack.
    val navController = rememberNavController()
    val navigationHandler = rememberNavigationHandler(navController)
    val authViewModel: AuthViewModel = hiltViewModel()
    val authState by authViewModel.state.collectAsState()

    // Re-runs each time the auth state changes, but only Authenticated causes navigation. The
    // route check skips a second navigate when main is already showing. Popping login inclusively
    // takes it off the back stack, so Back from main does not return to the login screen. Other
    // states trigger no navigation here.
    LaunchedEffect(authState) {
        if (authState is AuthUiState.Authenticated) {
            val current = navController.currentDestination?.route
            if (current != "main") {
                navController.navigate("main") {
                    popUpTo("login") { inclusive = true }
                }
            }
        }
    }

    // Screens inside the graph read the handler through LocalNavigationHandler instead of being
    // passed the controller.
    CompositionLocalProvider(
        LocalNavigationHandler provides navigationHandler
    ) {
        // Every launch begins at login; mainNavGraph registers the routes on this same controller.
        NavHost(
            navController = navController,
            startDestination = "login"
        ) {
            mainNavGraph(
                authViewModel = authViewModel,
                viewModel = viewModel,
                onOpenPhotoCamera = onOpenPhotoCamera,
                onOpenVideoCamera = onOpenVideoCamera,
                navController = navController
            )
        }
    }
}

/**
 * Single activity: splash, then the navigation graph. Owns the hardware keys (F4 PTT voice, F5
 * video toggle, F7 video stop) and runs the PTT voice channel while a session is authenticated.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var deviceController: M530DeviceController

    @Inject
    lateinit var authSessionStore: AuthSessionStore

    @Inject
    lateinit var pttManager: PttManager

    // Same activity-scoped instances that hiltViewModel() hands to AppNavigation.
    private val mainViewModel: MainViewModel by viewModels()
    private val authViewModel: AuthViewModel by viewModels()

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. The result callback is empty, so the outcome of the request is not
     * acted on here.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    // PttManager calls back from its IO scope, so each message is posted to the UI thread.
    private val pttListener = object : PttManager.Listener {
        override fun onPttReady() = toast("PTT listo")
        override fun onPttDisconnected() = toast("PTT desconectado")
        override fun onError(message: String) = toast(message)
        override fun onTransmitChanged(transmitting: Boolean) =
            toast(if (transmitting) "PTT: transmitiendo" else "PTT: escuchando")
        override fun onChannelBusy(holderName: String?) =
            toast(holderName?.let { "Canal ocupado por $it" } ?: "Canal ocupado")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including after recreation, so the request is made again each
        // time.
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        )

        // PTT voice runs from Authenticated until the next LoggedOut.
        lifecycleScope.launch {
            // Local to this collector, it pairs each start with at most one stop. Example: the
            // emissions Authenticated, Authenticated, LoggedOut give one initialize and start
            // followed by one stop. States other than those two leave the flag and PTT unchanged.
            var pttStarted = false
            authViewModel.state.collect { state ->
                if (state is AuthUiState.Authenticated && !pttStarted) {
                    pttStarted = true
                    pttManager.initialize(pttListener)
                    // first() suspends this collector until the token flow emits. A null token is
                    // passed as an empty string.
                    pttManager.start(authSessionStore.token.first().orEmpty())
                } else if (state is AuthUiState.LoggedOut && pttStarted) {
                    pttStarted = false
                    pttManager.stop()
                }
            }
        }

        setContent {
            // Held with remember rather than saved state, so a recreated activity shows the splash
            // again.
            var showSplash by remember { mutableStateOf(true) }
            LaunchedEffect(Unit) {
                // The 1200 ms wait is 200 ms longer than the 1000 ms animation, so the finished
                // splash stays fully visible briefly before the graph replaces it.
                delay(1200)
                showSplash = false
            }
            if (showSplash) {
                M530StartupSplash()
            } else {
                AppNavigation(
                    viewModel = mainViewModel,
                    onOpenPhotoCamera = { openCamera(M530CameraActivity.MODE_PHOTO) },
                    onOpenVideoCamera = { openCamera(M530CameraActivity.MODE_VIDEO) },
                )
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // F4, F5 and F7 are consumed on every down event, repeats included, so none of them reach
        // the default key handling.
        val handled = keyCode == KeyEvent.KEYCODE_F4 || keyCode == KeyEvent.KEYCODE_F5 ||
            keyCode == KeyEvent.KEYCODE_F7
        if (!handled) return super.onKeyDown(keyCode, event)
        // A held key repeats onKeyDown; only the first press counts.
        if (event.repeatCount == 0) {
            when (keyCode) {
                // Starts talking on the first F4 down; onKeyUp below ends it with releaseTalk.
                KeyEvent.KEYCODE_F4 -> pttManager.pressToTalk()
                KeyEvent.KEYCODE_F5 -> mainViewModel.triggerCameraButton()
                KeyEvent.KEYCODE_F7 -> mainViewModel.stopVideoFromUi()
            }
        }
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Only F4 has a release action; key-up events for F5, F7 and all other keys go to the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_F4) return super.onKeyUp(keyCode, event)
        pttManager.releaseTalk()
        return true
    }

    private fun openCamera(mode: String) {
        // The mode string travels as the EXTRA_MODE extra for the camera activity to read.
        startActivity(Intent(this, M530CameraActivity::class.java).putExtra(M530CameraActivity.EXTRA_MODE, mode))
    }

    /**
     * Wrapping in runOnUiThread lets listener callbacks coming from the PTT IO scope show a toast
     * without touching the UI from a background thread.
     */
    private fun toast(text: String) = runOnUiThread {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
