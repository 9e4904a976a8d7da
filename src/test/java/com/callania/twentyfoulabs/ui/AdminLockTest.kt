/*
 * Compose tests for the admin lock on MainActivity with a tall screen qualifier. keys() clicks one
 * node per character. unlockWith first presses delete six times to clear whatever digits a failed
 * try left, then submits and waits for the video settings entry to become enabled. The tests cover
 * the default PIN, wrong and short PINs, changing the PIN after a mismatched confirmation, and a
 * Settings.Secure value replacing the default.
 */
package com.callania.twentyfoulabs.ui

import android.provider.Settings
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.callania.twentyfoulabs.MainActivity
import com.callania.twentyfoulabs.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The admin lock from the main screen's top bar and its PIN dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1800dp")
class AdminLockTest {
    /**
     * Not a rule itself; it is placed inside the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * FreshDevice as the outer rule does its setup before the compose rule launches the activity,
     * and its cleanup after the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshDevice()).around(compose)

    private val video = "Configuraci\u00f3n de video"
    /**
     * Six deletes match the six-digit PIN length, so the field ends up empty whatever was typed
     * before.
     */
    private val erase = "\u232b".repeat(6)

    private fun lockButton() = compose.onNodeWithContentDescription("Bloquear").performClick()

    /** Presses the dialog's keypad: digits, "✓" to confirm, "⌫" to delete. */
    private fun keys(keys: String) = keys.forEach { compose.click(it.toString()) }

    private fun unlockWith(pin: String) {
        keys("$erase$pin\u2713")
        compose.waitUntilEnabled(video)
    }

    @Test
    fun startsLockedRefusesWrongAndMalformedPinsUnlocksWithDefaultAndLocksAgain() {
        compose.loginAsSupervisor()
        // Right after login the app is locked, so both settings entries are disabled.
        compose.onNodeWithText(video).assertIsNotEnabled()
        compose.onNodeWithText("Configuraci\u00f3n de conexi\u00f3n").assertIsNotEnabled()

        lockButton()
        compose.waitForText("Desbloquear")
        // Six digits that are not the PIN give the wrong-PIN message; the short entry next gives
        // the length message instead.
        keys("111111\u2713")
        compose.waitForText("PIN incorrecto")
        keys("${erase}123\u2713")
        compose.waitForText("PIN inv\u00e1lido. Debe ser 6 d\u00edgitos.")
        unlockWith("000000")
        compose.onNodeWithText("Configuraci\u00f3n de conexi\u00f3n").assertIsEnabled()

        lockButton()
        // Polls for up to 15 s, because assertIsNotEnabled throws until the relock shows in the
        // UI.
        compose.waitUntil(15_000) { runCatching { compose.onNodeWithText(video).assertIsNotEnabled() }.isSuccess }
    }

    @Test
    fun changedPinReplacesTheOldOne() {
        compose.loginAsSupervisor()
        lockButton()
        compose.click("Cambiar PIN")
        compose.waitForText("Ingrese el PIN actual")
        keys("000000\u2713")
        compose.waitForText("Ingrese el nuevo PIN")
        keys("246810\u2713")
        compose.waitForText("Confirme el nuevo PIN")
        keys("135791\u2713")
        compose.waitForText("Los PIN no coinciden")
        // Only the confirmation is retyped, so the new PIN stays the one entered in the previous
        // step.
        keys("${erase}246810\u2713")
        compose.waitForText("PIN cambiado")
        compose.click("Cerrar")

        lockButton()
        // Once changed, the old default PIN is refused.
        keys("000000\u2713")
        compose.waitForText("PIN incorrecto")
        unlockWith("246810")
    }

    @Test
    fun settingsSecureAdminPinReplacesTheDefault() {
        // Set before login; the default PIN is then refused and this value unlocks.
        Settings.Secure.putString(appContext.contentResolver, "admin_pin", "135790")
        compose.loginAsSupervisor()
        lockButton()
        keys("000000\u2713")
        compose.waitForText("PIN incorrecto")
        unlockWith("135790")
    }
}
