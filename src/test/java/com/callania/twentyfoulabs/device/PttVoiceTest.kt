/*
 * Checks push-to-talk floor control in the voice room against the live backend. After login and
 * the ready toast, a second user on a raw ActionCable socket joins the same PttChannel room and
 * keeps every broadcast message it receives. F4 down and up on MainActivity must then show up as
 * floor_granted and floor_released for user 2. Next, the other user takes the floor first, so F4
 * down must produce the busy toast. At the end the test releases the floor and closes the socket
 * so the room is left free.
 */
package com.callania.twentyfoulabs.device

import android.view.KeyEvent
import com.callania.twentyfoulabs.data.auth.AuthApiClient
import com.callania.twentyfoulabs.data.auth.LoginRequest
import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** After login MainActivity's PttManager joins the voice room; F4 asks for and releases the floor. */
@RunWith(RobolectricTestRunner::class)
class PttVoiceTest {
    /** User 1 on a raw ActionCable socket in the same room. */
    private class OtherUser : WebSocketListener() {
        /**
         * OkHttp fills this from its listener thread while the test thread polls saw(), hence a
         * copy-on-write list.
         */
        val events = CopyOnWriteArrayList<JSONObject>()
        private val id = JSONObject().put("channel", "PttChannel").put("room", "general").toString()
        /**
         * The blocking login runs during construction, before the socket opens; its token then
         * goes into the cable URL as a query parameter.
         */
        private val token = runBlocking { AuthApiClient(DeviceIdentity(app)).login(LoginRequest("agent@example.com", "secreto123")).token }
        private val cable = "${BackendConfig.API_BASE_URL.replaceFirst("http", "ws")}/cable?token=$token"
        val socket: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url(cable).build(), this)

        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = JSONObject(text)
            // Subscribing waits for the welcome frame; only frames that carry a message object are
            // kept, so pings and confirmations are dropped.
            if (json.optString("type") == "welcome") send("subscribe", null)
            json.optJSONObject("message")?.let { events += it }
        }

        /**
         * ActionCable wants identifier and data as JSON strings inside the frame; with a null
         * action, org.json leaves data out, which is what subscribe needs.
         */
        fun send(command: String, action: String?) = socket.send(
            JSONObject().put("command", command).put("identifier", id)
                .put("data", action?.let { JSONObject().put("action", it).toString() }).toString(),
        )

        /**
         * userId defaults to 0, which also matches events with no user_id, because optInt gives 0
         * for a missing key.
         */
        fun saw(event: String, userId: Int = 0) = events.any { it.optString("event") == event && it.optInt("user_id") == userId }
    }

    @Test
    fun f4TakesAndReleasesTheFloorAndIsDeniedWhileAnotherHoldsIt() {
        val activity = launchLoggedIn()
        val f4 = { down: Boolean ->
            val event = KeyEvent(if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F4)
            if (down) activity.onKeyDown(event.keyCode, event) else activity.onKeyUp(event.keyCode, event)
        }
        waitFor(20_000) { ShadowToast.showedToast("PTT listo") } // joined, subscribed, WHIP publisher up
        val other = OtherUser()
        waitFor { other.saw("joined") }

        val toasts = ShadowToast.shownToastCount()
        f4(true)
        // Two more toasts than before the press must have appeared, and the next assertion checks
        // that the latest one is still the transmitting text.
        waitFor { other.saw("floor_granted", 2) && ShadowToast.shownToastCount() >= toasts + 2 }
        assertEquals("PTT: transmitiendo", ShadowToast.getTextOfLatestToast()) // still on after floor_granted
        f4(false)
        waitFor { other.saw("floor_released", 2) }

        // User 1 now requests the floor and holds it, so the app's next F4 press must be refused.
        other.send("message", "ptt_request")
        waitFor { other.saw("floor_granted", 1) }
        f4(true)
        waitFor { ShadowToast.showedToast("Canal ocupado por Agente de Prueba") }
        f4(false)
        other.send("message", "ptt_release")
        other.socket.close(1000, null)
    }
}
