/*
 * Coordinates a push-to-talk session by joining a room through the API client, then opening a
 * cable connection whose server events drive the audio client's publisher (WHIP) and per-user
 * receivers (WHEP). Control runs initialize, then start, then an asynchronous join and
 * connectCable, after which cable events update state. pressToTalk and releaseTalk switch local
 * transmit and ask the server for the floor. The flags started, cableConnected, publisherReady and
 * buttonPressed, together with myUserId and participants, are shared state that start and stop
 * reset. Call initialize before start, or errors from start reach no listener.
 */
package com.callania.twentyfoulabs.data.ptt

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PttManager @Inject constructor(
    private val apiClient: PttApiClient,
    private val cableClient: PttCableClient,
    private val audioClient: PttAudioClient
) {
    /**
     * onTransmitChanged(true) fires as soon as the button is pressed; later floor events can send
     * false to take it back.
     */
    interface Listener {
        fun onPttReady()
        fun onPttDisconnected()
        fun onError(message: String)
        fun onTransmitChanged(transmitting: Boolean)
        fun onChannelBusy(holderName: String?)
    }

    /**
     * SupervisorJob keeps the scope usable after a join coroutine fails, so a later start can
     * launch again.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var listener: Listener? = null
    @Volatile
    private var started = false
    @Volatile
    private var cableConnected = false
    @Volatile
    private var publisherReady = false
    @Volatile
    private var buttonPressed = false
    /**
     * Null until the "joined" event arrives, so no floor holder can match it and floor grants
     * before then switch to receive mode.
     */
    private var myUserId: Long? = null

    /**
     * Keyed by user id, so a repeated event for a user replaces the earlier entry and its media
     * URLs.
     */
    private val participants = mutableMapOf<Long, Participant>()

    fun initialize(listener: Listener) {
        this.listener = listener
        // These callbacks capture the listener parameter rather than the field; onPublisherReady
        // announces us on the cable so peers can open receivers, which also lets isReady turn
        // true.
        audioClient.initialize(object : PttAudioClient.Listener {
            override fun onPublisherReady() {
                publisherReady = true
                Log.i(TAG, "Publisher WHIP listo")
                cableClient.publisherReady()
                listener.onPttReady()
            }

            override fun onReceiverReady(userId: Long) {
                Log.i(TAG, "WHEP listo user=$userId")
            }

            override fun onReceiverClosed(userId: Long) {
                Log.i(TAG, "WHEP cerrado user=$userId")
            }

            override fun onError(message: String) {
                Log.e(TAG, "Audio PTT: $message")
                listener.onError(message)
            }
        })
    }

    /**
     * A blank token reports an error and leaves state unchanged; while a session is started,
     * repeated calls are ignored; otherwise all state is reset before the join runs on the IO
     * scope.
     */
    fun start(token: String, room: String = DEFAULT_ROOM) {
        if (token.isBlank()) {
            listener?.onError("Token PTT vacio")
            return
        }
        if (started) {
            Log.d(TAG, "PTT ya iniciado")
            return
        }
        started = true
        cableConnected = false
        publisherReady = false
        buttonPressed = false
        myUserId = null
        participants.clear()

        scope.launch {
            try {
                Log.i(TAG, "Uniendo PTT room=$room")
                val join = apiClient.joinRoom(token, room)
                // stop() may clear started while joinRoom is in flight; returning here keeps the
                // cable from connecting after a stop.
                if (!started) return@launch
                Log.i(TAG, "Join PTT OK room=${join.roomSlug}")
                connectCable(token, join.cableRoom)
            } catch (error: Throwable) {
                // Clearing started lets the caller retry start after a failed join.
                started = false
                val message = "No se pudo unir al PTT: ${error.message}"
                Log.e(TAG, message, error)
                listener?.onError(message)
            }
        }
    }

    /**
     * The room passed here is the cable room from the join response, not the room name given to
     * start.
     */
    private fun connectCable(token: String, room: String) {
        cableClient.connect(
            token = token,
            room = room,
            listener = object : PttCableClient.Listener {
                override fun onConnected() {
                    cableConnected = true
                    Log.i(TAG, "ActionCable conectado")
                }

                override fun onDisconnected() {
                    cableConnected = false
                    Log.i(TAG, "ActionCable desconectado")
                    listener?.onPttDisconnected()
                }

                override fun onEvent(event: String, payload: JSONObject) {
                    handleCableEvent(event, payload)
                }

                override fun onError(message: String) {
                    Log.e(TAG, message)
                    listener?.onError(message)
                }
            }
        )
    }

    private fun handleCableEvent(event: String, payload: JSONObject) {
        Log.i(TAG, "Evento servidor: $event")
        // Event names not listed are only logged.
        when (event) {
            "joined" -> handleJoined(payload)
            "participant_joined" -> handleParticipantJoined(payload)
            "publisher_ready" -> handlePublisherReady(payload)
            "participant_left" -> handleParticipantLeft(payload)
            "floor_granted" -> handleFloorGranted(payload)
            "floor_denied" -> handleFloorDenied(payload)
            "floor_released" -> {
                // When the server ends the floor, transmit stops even if the button is still held.
                buttonPressed = false
                audioClient.forceReceiveMode()
                listener?.onTransmitChanged(false)
            }
        }
    }

    private fun handleJoined(payload: JSONObject) {
        // Without a valid own participant, myUserId stays null and no publisher is started.
        val ownJson = payload.optJSONObject("participant") ?: run {
            listener?.onError("Evento joined sin participant")
            return
        }
        val ownParticipant = parseParticipant(ownJson) ?: run {
            listener?.onError("Participant propio invalido")
            return
        }
        myUserId = ownParticipant.userId
        participants[ownParticipant.userId] = ownParticipant
        Log.i(TAG, "PTT joined myUserId=${ownParticipant.userId}")

        // whipUrl is null when media or whip_url is missing or blank; the audio client receives it
        // as is.
        audioClient.startPublisher(
            userId = ownParticipant.userId,
            whipUrl = ownParticipant.whipUrl
        )

        // A missing participants array counts as empty; only others already publishing get a
        // receiver now, and the rest wait for their publisher_ready event.
        val others = payload.optJSONArray("participants") ?: JSONArray()
        for (index in 0 until others.length()) {
            val participant = parseParticipant(others.optJSONObject(index)) ?: continue
            participants[participant.userId] = participant
            if (participant.userId != myUserId && participant.publishing) {
                connectReceiver(participant)
            }
        }
    }

    private fun handleParticipantJoined(payload: JSONObject) {
        parseParticipant(payload.optJSONObject("participant"))?.let {
            participants[it.userId] = it
        }
        // Re-announce our publisher so the newcomer can open a receiver for us
        if (publisherReady) {
            cableClient.publisherReady()
        }
    }

    private fun handlePublisherReady(payload: JSONObject) {
        val json = payload.optJSONObject("participant") ?: run {
            Log.w(TAG, "publisher_ready sin participant")
            return
        }
        val participant = parseParticipant(json) ?: return
        participants[participant.userId] = participant
        // Our own publisher_ready echo is stored but opens no receiver.
        if (participant.userId == myUserId) return

        connectReceiver(participant)
    }

    private fun connectReceiver(participant: Participant) {
        Log.i(TAG, "Abriendo WHEP user=${participant.userId}")
        audioClient.connectReceiver(participant.userId, participant.whepUrl)
    }

    private fun handleParticipantLeft(payload: JSONObject) {
        val userId = extractUserId(payload)
        // extractUserId returns -1 when no positive id is found, so the event is dropped.
        if (userId <= 0L) return
        participants.remove(userId)
        if (userId != myUserId) {
            audioClient.closeReceiver(userId)
        }
    }

    private fun handleFloorGranted(payload: JSONObject) {
        // The floor is read from room.floor first, then from a top-level floor; if both are
        // missing, the holder is -1. Example: holder 42 with myUserId 42 goes to the first branch,
        // holder 42 with myUserId 7 goes to the second.
        val floor = payload.optJSONObject("room")?.optJSONObject("floor")
            ?: payload.optJSONObject("floor")
        val holderUserId = floor?.optLong("holder_user_id", -1L) ?: -1L
        val iHaveFloor = holderUserId > 0L && holderUserId == myUserId

        if (iHaveFloor) {
            // If the button was released before the grant arrived, transmit is not restarted.
            if (buttonPressed) {
                audioClient.setTransmitEnabled(true)
                listener?.onTransmitChanged(true)
            }
        } else {
            buttonPressed = false
            audioClient.forceReceiveMode()
            listener?.onTransmitChanged(false)
        }
    }

    private fun handleFloorDenied(payload: JSONObject) {
        buttonPressed = false
        audioClient.forceReceiveMode()
        listener?.onTransmitChanged(false)
        // Only room.floor.holder_name is read; if it is blank or missing, onChannelBusy receives
        // null.
        val holderName = payload.optJSONObject("room")
            ?.optJSONObject("floor")
            ?.optString("holder_name")
            ?.takeIf { it.isNotBlank() }
        listener?.onChannelBusy(holderName)
    }

    /**
     * Returns false until started, connected and publisher-ready, and returns true at once if the
     * button is already held. Transmit turns on before the server grants the floor; if
     * requestFloor returns false, the press is fully undone, and a later denial or a grant to
     * someone else also undoes it.
     */
    fun pressToTalk(): Boolean {
        if (!started || !cableConnected || !publisherReady) {
            Log.w(TAG, "F4 DOWN ignorado: PTT no listo")
            return false
        }
        if (buttonPressed) return true

        buttonPressed = true
        audioClient.setTransmitEnabled(true)
        listener?.onTransmitChanged(true)
        val sent = cableClient.requestFloor()
        if (!sent) {
            buttonPressed = false
            audioClient.forceReceiveMode()
            listener?.onTransmitChanged(false)
        }
        return sent
    }

    /**
     * Local transmit always stops; the result is releaseFloor's answer only while started and
     * connected, and false otherwise.
     */
    fun releaseTalk(): Boolean {
        buttonPressed = false
        audioClient.forceReceiveMode()
        listener?.onTransmitChanged(false)
        return if (started && cableConnected) {
            cableClient.releaseFloor()
        } else {
            false
        }
    }

    /**
     * Flags are cleared first so that a join still in flight sees started as false at its check.
     */
    fun stop() {
        buttonPressed = false
        started = false
        cableConnected = false
        publisherReady = false
        audioClient.forceReceiveMode()
        audioClient.stopAll()
        cableClient.disconnect()
        participants.clear()
        myUserId = null
        listener?.onPttDisconnected()
        Log.i(TAG, "PTT detenido")
    }

    /**
     * True only after the join, the cable connection and the local publisher have all succeeded.
     */
    fun isReady(): Boolean = started && cableConnected && publisherReady

    /**
     * A missing or non-positive user_id gives null, so callers skip the entry; a blank name or URL
     * becomes null.
     */
    private fun parseParticipant(json: JSONObject?): Participant? {
        if (json == null) return null
        val userId = json.optLong("user_id", -1L)
        if (userId <= 0L) return null

        val media = json.optJSONObject("media")
        return Participant(
            userId = userId,
            name = json.optString("name").takeIf { it.isNotBlank() },
            publishing = json.optBoolean("publishing", false),
            whipUrl = media?.optString("whip_url")?.takeIf { it.isNotBlank() },
            whepUrl = media?.optString("whep_url")?.takeIf { it.isNotBlank() }
        )
    }

    /**
     * Prefers a positive top-level user_id, else the nested participant.user_id. Example:
     * {"participant":{"user_id":5}} gives 5; a nested 0 is returned as is and rejected by the
     * caller's check for values of 0 or less.
     */
    private fun extractUserId(payload: JSONObject): Long {
        return payload.optLong("user_id", -1L).takeIf { it > 0L }
            ?: payload.optJSONObject("participant")?.optLong("user_id", -1L)
            ?: -1L
    }

    private data class Participant(
        val userId: Long,
        val name: String?,
        val publishing: Boolean,
        val whipUrl: String?,
        val whepUrl: String?
    )

    companion object {
        private const val TAG = "PttManager"
        /**
         * Used when start is called without a room.
         */
        private const val DEFAULT_ROOM = "general"
    }
}
