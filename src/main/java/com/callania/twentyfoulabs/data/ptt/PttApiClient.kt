/*
 * Joins a push-to-talk room over HTTP and returns the ActionCable channel and room to subscribe
 * to. joinRoom runs on the IO dispatcher and posts an empty JSON body with the bearer token and
 * device serial. It reads the response or error body, throws on any non-2xx status, and passes
 * successful bodies to parseJoin, which fills defaults for missing fields.
 */
package com.callania.twentyfoulabs.data.ptt

import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Cliente HTTP para join PTT.
 */
@Singleton
class PttApiClient @Inject constructor(
    private val deviceIdentity: DeviceIdentity,
) {
    suspend fun joinRoom(token: String, room: String = "general"): PttJoinResult = withContext(Dispatchers.IO) {
        val base = BackendConfig.API_BASE_URL.trimEnd('/')
        val url = URL("$base/mobile/v1/ptt/rooms/$room/join")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("X-Device-Serial", deviceIdentity.requireSerial())
        }
        try {
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).buffered().use { it.write("{}") }
            val code = conn.responseCode
            // Non-2xx responses expose their body through errorStream, which may be null, so the
            // body falls back to an empty string.
            val body = (if (code in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)
                ?.use { it.readText() }
                .orEmpty()
            // Throws IllegalStateException carrying status and body, e.g. "PTT join HTTP 401:
            // {...}", before any parsing.
            if (code !in 200..299) error("PTT join HTTP $code: $body")
            parseJoin(body)
        } finally {
            // Runs even when writing, reading or parsing throws, so the connection is always
            // released.
            conn.disconnect()
        }
    }

    /**
     * A 2xx reply still fails unless success is true, and a missing room or cable object makes
     * getJSONObject throw.
     */
    private fun parseJoin(body: String): PttJoinResult {
        val json = JSONObject(body)
        if (!json.optBoolean("success", false)) {
            error(json.optString("error", "PTT join sin success"))
        }
        val room = json.getJSONObject("room")
        val cable = json.getJSONObject("cable")
        return PttJoinResult(
            roomSlug = room.optString("slug", "general"),
            cableChannel = cable.optString("channel", "PttChannel"),
            cableRoom = cable.optJSONObject("params")?.optString("room", "general") ?: "general",
        )
    }
}
