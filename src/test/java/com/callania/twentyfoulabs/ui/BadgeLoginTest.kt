/*
 * Badge login tests on LoginTestBase's MainActivity scenario and compose rule. scan() waits for
 * the login screen, presses the scan button, checks that QrScannerActivity was started for a
 * result and hands back a qr_value, so no camera runs. enterPin clicks the keypad digits one by
 * one. The scanner test instead builds QrScannerActivity without setup and calls its private
 * analyze() through reflection with fake frames built from dynamic proxies. A blank frame must
 * leave the activity running; a frame with a QR encoded by ZXing must return RESULT_OK with the
 * decoded text.
 */
package com.callania.twentyfoulabs.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.qr.QrScannerActivity
import com.callania.twentyfoulabs.waitForText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Badge login: QR scanner result, PIN keypad, qrLogin against the stub backend; the scanner's result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BadgeLoginTest : LoginTestBase() {
    @Before
    fun grantCamera() = shadowOf(appContext as Application).grantPermissions(Manifest.permission.CAMERA)

    @Test
    fun badgeAndPinReachMainScreen() {
        val app = start()
        app.scan("SRN-0001")
        enterPin("1234")
        // performScrollTo is needed before the click because the button can lie below the visible
        // keypad.
        compose.onNodeWithText("CONFIRMAR FOTOCHECK").performScrollTo().performClick()
        compose.waitForText("Estado del dispositivo")
    }

    @Test
    fun badQrShortPinAndWrongPinGiveMessages() {
        val app = start()
        // A plain string is not a valid badge QR, while both a bare token and a JSON object
        // holding qr_token get past the QR check.
        app.scan("hola")
        compose.waitForText("El QR del fotocheck no es valido")
        app.scan("""{"qr_token":"SRN-0001"}""")
        // Three digits leave the confirm button disabled; the fourth press makes a four-digit PIN
        // that the backend rejects with 401.
        enterPin("123")
        compose.onNodeWithText("CONFIRMAR FOTOCHECK").performScrollTo().assertIsNotEnabled()
        enterPin("9")
        compose.onNodeWithText("CONFIRMAR FOTOCHECK").performScrollTo().performClick()
        compose.waitForText("Error 401: Credencial QR o PIN incorrecto")
    }

    /** CameraX can't deliver frames here, so frames go straight to the scanner's own analyze(). */
    @Test
    fun scannerReturnsFirstDecodedQr() {
        // Only created, with no setup, so CameraX never starts; analyze is private, hence the
        // reflection.
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java).get()
        val analyze = QrScannerActivity::class.java.getDeclaredMethod("analyze", ImageProxy::class.java)
            .apply { isAccessible = true }
        // An all-white frame contains no QR, so the activity must not finish.
        analyze.invoke(scanner, frame { _, _ -> false })
        assertFalse(scanner.isFinishing)
        val qr = QRCodeWriter().encode("SRN-0001", BarcodeFormat.QR_CODE, SIZE, SIZE)
        // qr::get is BitMatrix.get(x, y), which is true for dark modules.
        analyze.invoke(scanner, frame(qr::get))
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("SRN-0001", shadowOf(scanner).resultIntent.getStringExtra("qr_value"))
    }

    private fun ActivityScenario<MainActivity>.scan(value: String) {
        waitForLoginReady()
        compose.onNodeWithText("ESCANEAR FOTOCHECK QR").performClick()
        onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(QrScannerActivity::class.java.name, started.component?.className)
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("qr_value", value))
        }
    }

    private fun enterPin(digits: String) =
        digits.forEach { compose.onNodeWithText(it.toString()).performScrollTo().performClick() }

    /** A camera frame whose Y plane is black where [dark] says so, white elsewhere. */
    private fun frame(dark: (Int, Int) -> Boolean): ImageProxy {
        // Byte 0 is black and -1 (0xFF) is white; index i maps to x = i % SIZE and y = i / SIZE,
        // so i = 201 is x 1, y 1.
        val luma = ByteArray(SIZE * SIZE) { i -> if (dark(i % SIZE, i / SIZE)) 0 else -1 }
        val plane = proxy<ImageProxy.PlaneProxy> {
            // The row stride equals the width, so rows are packed with no padding; any other
            // PlaneProxy method, such as getPixelStride, answers 1.
            when (it) { "getBuffer" -> ByteBuffer.wrap(luma); "getRowStride" -> SIZE; else -> 1 }
        }
        // Every other ImageProxy method answers null.
        return proxy { if (it == "getPlanes") arrayOf(plane) else if (it == "getWidth" || it == "getHeight") SIZE else null }
    }

    /**
     * The handler ignores the arguments and answers only by method name.
     */
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    private companion object {
        /**
         * Pixels per side, used for both the encoded QR matrix and the fake frame.
         */
        const val SIZE = 200
    }
}
