/*
 * This Robolectric UI test starts MainActivity on a fresh install, fills in the serial setup form
 * and checks that the serial is kept after setup. It writes screenshots of both screens along the
 * way. Native graphics mode lets the window draw real pixels into the saved bitmaps.
 */
package com.callania.twentyfoulabs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app starts through Hilt, shows the serial setup on a first run, then the login screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstRunAsksForSerialThenShowsLogin() {
        compose.waitForText("Configuraci\u00f3n inicial M530")
        savePicture("start-serial-setup.png")

        compose.onNodeWithText("Serial del dispositivo").performTextInput("M530-1")
        compose.onNodeWithText("CONFIGURAR").assertIsNotEnabled()

        // The field is found by the text it now shows, then cleared before the accepted serial is
        // typed.
        compose.onNodeWithText("M530-1").performTextClearance()
        compose.onNodeWithText("Serial del dispositivo").performTextInput("M530TEST01")
        compose.onNodeWithText("CONFIGURAR").performClick()
        compose.waitForText("ESCANEAR FOTOCHECK QR")
        savePicture("start-login.png")

        // A new DeviceIdentity reads the serial back apart from the UI, showing that setup kept
        // it.
        val identity = DeviceIdentity(ApplicationProvider.getApplicationContext<Context>())
        assertEquals("M530TEST01", identity.configuredSerial())
    }

    /**
     * Draws the decor view at its current size into an ARGB bitmap and writes it as a PNG under
     * target in the working directory. The quality argument has no effect for PNG.
     */
    private fun savePicture(name: String) {
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
