/*
 * Calls the four auth endpoints. Each public method serializes its request with the shared Json,
 * passes it to send, and decodes the answer text into its response type. send builds the URL from
 * BackendConfig, adds the device serial header to every call, and adds a bearer token only when
 * one is given. It turns non-2xx answers into AuthApiException, so callers get either a decoded
 * object or an exception.
 */
package com.callania.twentyfoulabs.data.auth

import com.callania.twentyfoulabs.data.backend.BackendConfig
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Cliente HTTP de autenticación de la API móvil (/mobile/v1/auth).
 */
@Singleton
class AuthApiClient @Inject constructor(
    private val deviceIdentity: DeviceIdentity,
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * ignoreUnknownKeys lets new server fields pass; a missing required field still fails
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * login and qrLogin send no token.
     */
    suspend fun login(request: LoginRequest): LoginResponse = json.decodeFromString(
        LoginResponse.serializer(),
        send("login", json.encodeToString(LoginRequest.serializer(), request)),
    )

    suspend fun qrLogin(request: QrLoginRequest): LoginResponse = json.decodeFromString(
        LoginResponse.serializer(),
        send("qr_login", json.encodeToString(QrLoginRequest.serializer(), request)),
    )

    suspend fun me(token: String): MeResponse =
        json.decodeFromString(MeResponse.serializer(), send("me", body = null, token = token))

    /**
     * logout POSTs an empty JSON object with the token; me is the only GET.
     */
    suspend fun logout(token: String): LogoutResponse =
        json.decodeFromString(LogoutResponse.serializer(), send("logout", body = "{}", token = token))

    /**
     * POSTs body (GET when null) on the IO dispatcher and returns the response text. A non-2xx
     * status throws AuthApiException with the ApiError message, else the error code, else the
     * status line.
     */
    private suspend fun send(path: String, body: String?, token: String? = null): String = withContext(Dispatchers.IO) {
        // trimEnd keeps a single slash before mobile whether or not the base URL ends in one.
        val builder = Request.Builder()
            .url("${BackendConfig.API_BASE_URL.trimEnd('/')}/mobile/v1/auth/$path")
            .header("Accept", "application/json")
            .header("X-Device-Serial", deviceIdentity.requireSerial())
        if (token != null) builder.header("Authorization", "Bearer $token")
        if (body != null) builder.post(body.toRequestBody(JSON_MEDIA_TYPE)) else builder.get()
        // execute blocks, which is why send runs on the IO dispatcher; use closes the response on
        // every path.
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // A body that is not ApiError JSON gives null, e.g. a 502 with an HTML page
                // reports "HTTP 502".
                val error = runCatching { json.decodeFromString(ApiError.serializer(), text) }.getOrNull()
                throw AuthApiException(
                    statusCode = response.code,
                    message = error?.message ?: error?.error ?: "HTTP ${response.code}",
                )
            }
            // An empty success body is returned as is, and decoding it in the caller throws.
            text
        }
    }

    private companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
