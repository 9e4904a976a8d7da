/*
 * Tests manual login, logout, reuse of a saved session and failures of the session check, through
 * MainActivity with LoginTestBase's start() and compose rule. storedToken() reads the saved
 * session. The logout test then calls the backend's me endpoint with the old token and expects a
 * 401 AuthApiException. Calling start() again relaunches the activity: a saved session must skip
 * the login screen, and a token the backend rejects must be cleared with no retry offered. A check
 * that fails in any other way must keep the token and offer a retry.
 */
package com.callania.twentyfoulabs.ui

import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.callania.twentyfoulabs.data.auth.AuthApiClient
import com.callania.twentyfoulabs.data.auth.AuthApiException
import com.callania.twentyfoulabs.data.auth.AuthSession
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.auth.AuthUser
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import com.callania.twentyfoulabs.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Manual login, logout and saved session, from MainActivity against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginFlowTest : LoginTestBase() {
    @Test
    fun manualLoginGivesErrorsThenMainScreen() {
        start()
        waitForLoginReady()
        compose.onNodeWithText("Ingreso administrativo manual").performClick()
        // With the email emptied, the missing-fields message appears before any login attempt.
        compose.onNodeWithText("Correo").performTextReplacement("")
        compose.onNodeWithText("INGRESAR EN MODO PRUEBAS").performClick()
        compose.waitForText("Ingresa correo y contrasena")
        // A wrong password first, then the right one, in the same form.
        login("secreto")
        compose.waitForText("Correo o contrasena incorrectos")
        login("secreto123")
        compose.waitForText("Estado del dispositivo")
        // A successful login must leave a session saved.
        assertNotNull(storedToken())
    }

    @Test
    fun logoutRevokesTokenAndReturnsToLogin() {
        start()
        loginAsAgent()
        val token = storedToken()!!
        compose.onNodeWithContentDescription("Cerrar sesi\u00f3n").performClick()
        compose.waitForText("ESCANEAR FOTOCHECK QR")
        // waitForIdle lets the logout coroutine, which clears the store on the main thread, run.
        compose.waitUntil(15_000) { compose.waitForIdle(); storedToken() == null }
        // runCatching keeps the failure so its status code can be checked; if the call succeeded,
        // error would be null and the cast would fail the test.
        val error = runCatching { runBlocking { AuthApiClient(DeviceIdentity(appContext)).me(token) } }.exceptionOrNull()
        assertEquals(401, (error as AuthApiException).statusCode)
    }

    @Test
    fun savedSessionOpensMainScreenOnRelaunch() {
        start()
        loginAsAgent()
        start()
        compose.waitForText("Estado del dispositivo")
    }

    @Test
    fun rejectedSavedTokenIsClearedAndLoginShown() {
        // Stores a token with a default AuthUser before launch, so the first session check uses
        // it.
        runBlocking { AuthSessionStore(appContext).save(AuthSession("revocado", AuthUser())) }
        start()
        waitForLoginReady()
        // The rejected token is removed and, unlike the failed-check case, no retry is offered.
        assertNull(storedToken())
        compose.onNodeWithText("Reintentar validacion de sesion").assertDoesNotExist()
    }

    /** A check failing other than by 401 (here: the serial is gone) keeps the token and offers a retry. */
    @Test
    fun failedSessionCheckOffersRetry() {
        start()
        loginAsAgent()
        // Clearing device_identity removes the serial, so the relaunch asks for one before
        // checking the session.
        appContext.getSharedPreferences("device_identity", Context.MODE_PRIVATE).edit().clear().commit()
        start()
        compose.waitForText("Serial del dispositivo")
        compose.onNodeWithText("Serial del dispositivo").performTextInput("M530TEST01")
        compose.onNodeWithText("CONFIGURAR").performClick()
        // This check fails without a 401, so the token is kept and the retry succeeds with it.
        compose.waitForText("Sin conexion con el servidor")
        compose.onNodeWithText("Reintentar validacion de sesion").performClick()
        compose.waitForText("Estado del dispositivo")
    }

    private fun loginAsAgent() {
        waitForLoginReady()
        compose.onNodeWithText("Ingreso administrativo manual").performClick()
        login("secreto123")
        compose.waitForText("Estado del dispositivo")
    }

    /**
     * performTextReplacement overwrites whatever the fields already held, so the helper can be
     * called repeatedly.
     */
    private fun login(password: String) {
        compose.onNodeWithText("Correo").performTextReplacement("agent@example.com")
        compose.onNodeWithText("Clave").performTextReplacement(password)
        compose.onNodeWithText("INGRESAR EN MODO PRUEBAS").performClick()
    }
}
