package com.callania.twentyfoulabs.data.backend

import android.content.Context
import android.util.Log
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URLConnection
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends device events to the backend: MQTT messages through SimpleMqttPublisher, and REST calls
 * to the mobile API authenticated with the stored session token. All work runs on the IO
 * dispatcher; callbacks are invoked there too, and report failures as Result.failure.
 */
@Singleton
class BackendIntegrationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authSessionStore: AuthSessionStore,
    private val deviceIdentity: DeviceIdentity,
) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    private val mqtt = SimpleMqttPublisher(BackendConfig.HOST, BackendConfig.MQTT_PORT)

    // Every publish connects with the same client id, and the broker drops an older connection
    // that reuses an id, so publishes go one at a time.
    private val mqttLock = Mutex()

    /**
     * Publishes {"event", "serial", "recordedAt", "payload"} to m530/<serial>/events. A failed
     * publish is only logged.
     */
    fun publish(event: String, payload: JSONObject) {
        scope.launch {
            try {
                val serial = deviceIdentity.requireSerial()
                val message = JSONObject()
                    .put("event", event)
                    .put("serial", serial)
                    .put("recordedAt", System.currentTimeMillis())
                    .put("payload", payload)
                val sent = mqttLock.withLock {
                    mqtt.publish(
                        clientId = "${BackendConfig.MQTT_CLIENT_PREFIX}-$serial",
                        topic = "m530/$serial/events",
                        payload = message.toString(),
                    )
                }
                if (sent) Log.i(TAG, "MQTT $event publicado") else Log.w(TAG, "MQTT $event no publicado")
            } catch (t: Throwable) {
                Log.w(TAG, "MQTT $event no publicado: ${t.message}")
            }
        }
    }

    /** POST /mobile/v1/telemetry; the answer is only logged. */
    fun publishTelemetry(payload: JSONObject) {
        postInBackground("telemetry", jsonBody(payload))
    }

    /** POST /mobile/v1/gps; the answer is only logged. */
    fun publishGps(payload: JSONObject) {
        postInBackground("gps", jsonBody(payload))
    }

    /**
     * Uploads the file as multipart/form-data to /mobile/v1/media with its media_type
     * (photo, video, ptt or audio) and optional metadata JSON. The answer is only logged.
     */
    fun uploadMedia(file: File, type: String, meta: JSONObject? = null) {
        val mediaType = (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
            .toMediaTypeOrNull()
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody(mediaType))
            .addFormDataPart("media_type", type)
            .apply { if (meta != null) addFormDataPart("metadata", meta.toString()) }
            .build()
        postInBackground("media", body)
    }

    /**
     * POSTs the alert to /mobile/v1/sos_alerts. onSuccess gets the alert id; when the answer holds
     * a video target, onVideoTarget then gets (stream_path, whip_url).
     */
    fun sendSosAlert(
        latitude: Double?,
        longitude: Double?,
        onSuccess: (Result<Int>) -> Unit,
        onVideoTarget: ((String, String) -> Unit)? = null,
    ) {
        scope.launch {
            val answer = runCatching {
                val body = JSONObject()
                    .put("latitude", latitude ?: JSONObject.NULL)
                    .put("longitude", longitude ?: JSONObject.NULL)
                post("sos_alerts", jsonBody(body))
            }
            onSuccess(answer.mapCatching { it.getInt("id") })
            val video = answer.getOrNull()?.optJSONObject("video") ?: return@launch
            val streamPath = video.optString("stream_path")
            if (streamPath.isNotBlank()) {
                onVideoTarget?.invoke(streamPath, video.optString("whip_url"))
            }
        }
    }

    /** POST /mobile/v1/bookmarks: marks the last media this device uploaded; gets the bookmark id. */
    fun bookmarkLastMedia(callback: (Result<Int>) -> Unit) {
        scope.launch {
            callback(runCatching { post("bookmarks", jsonBody(JSONObject())).getInt("id") })
        }
    }

    private fun postInBackground(path: String, body: RequestBody) {
        scope.launch {
            runCatching { post(path, body) }
                .onSuccess { Log.i(TAG, "POST $path OK id=${it.opt("id")}") }
                .onFailure { Log.w(TAG, "POST $path fall\u00f3: ${it.message}") }
        }
    }

    /**
     * Throws IllegalStateException without a session token, or on a non-2xx status with the body
     * text in the message.
     */
    private suspend fun post(path: String, body: RequestBody): JSONObject {
        val token = authSessionStore.token.first()
        check(!token.isNullOrBlank()) { "Sin sesi\u00f3n activa" }
        val request = Request.Builder()
            .url("${BackendConfig.API_BASE_URL.trimEnd('/')}/mobile/v1/$path")
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $token")
            .header("X-Device-Serial", deviceIdentity.requireSerial())
            .post(body)
            .build()
        return client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            check(response.isSuccessful) { "HTTP ${response.code}: $text" }
            if (text.isBlank()) JSONObject() else JSONObject(text)
        }
    }

    private fun jsonBody(json: JSONObject): RequestBody = json.toString().toRequestBody(JSON_MEDIA_TYPE)

    private companion object {
        const val TAG = "BackendIntegration"
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
