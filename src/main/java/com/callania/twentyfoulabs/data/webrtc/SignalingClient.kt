/*
 * Publishes a local WebRTC session to a WHIP server using blocking HttpURLConnection calls, which
 * run on a background IO coroutine scope. publish POSTs the SDP offer to serverUrl/streamName/whip
 * with Basic credentials. It hands the answer body or an error text to the SignalingCallback, and
 * it stores the session resource from the Location header in whipUrl. sendIceCandidate then
 * PATCHes each candidate as an SDP fragment to that stored resource, so candidates go out only
 * after a successful publish has returned a Location. close cancels the shared scope, and
 * coroutines launched by either method afterwards do not run.
 */
package com.callania.twentyfoulabs.data.webrtc

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate

/**
 * SignalingClient - Handles WHIP (WebRTC-HTTP Ingestion Protocol) signaling
 */
class SignalingClient(
    private val serverUrl: String,
    private val streamName: String,
    private val username: String,
    private val password: String
) {
    companion object {
        private const val TAG = "SignalingClient"
    }
    
    /**
     * The IO dispatcher is used because every request blocks on network I/O, and the SupervisorJob
     * keeps one failed request coroutine from cancelling the scope and its sibling requests.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The WHIP session resource (the answer's Location). Null until publish gets it. While null,
     * ICE candidates are silently dropped.
     */
    private var whipUrl: String? = null

    /**
     * Both methods are called from the IO coroutine, not from the caller's thread; onOfferReceived
     * is given the body read from the server's response.
     */
    interface SignalingCallback {
        fun onOfferReceived(sdp: String)
        fun onError(error: String)
    }

    /**
     * Builds the header from the UTF-8 bytes of username:password, so user "u" and password "p"
     * encode "u:p" to "dTpw", giving "Basic dTpw"; it is rebuilt for every request.
     */
    private fun getAuthHeader(): String {
        val credentials = "$username:$password"
        val encoded = Base64.getEncoder().encodeToString(credentials.toByteArray())
        return "Basic $encoded"
    }

    fun publish(localSdpOffer: String, callback: SignalingCallback) {
        scope.launch {
            try {
                // WHIP endpoint is POST /streamName/whip
                val whipEndpoint = URL("$serverUrl/$streamName/whip")
                
                val connection = whipEndpoint.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/sdp")
                connection.setRequestProperty("Authorization", getAuthHeader())
                
                Log.d(TAG, "WHIP POST to: $whipEndpoint")
                
                // Send the SDP offer
                OutputStreamWriter(connection.outputStream).use { writer ->
                    writer.write(localSdpOffer)
                    writer.flush()
                }
                
                // Check response - 200 or 201 carries the SDP answer
                val responseCode = connection.responseCode
                Log.d(TAG, "WHIP response code: $responseCode")
                
                // Any other status is reported through onError together with the error body, and
                // whipUrl is left as it was.
                if (responseCode == 200 || responseCode == 201) {
                    // Read SDP answer from response body
                    val sdpAnswer = BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                        reader.readText()
                    }
                    Log.d(TAG, "SDP Answer received")
                    // Trickle PATCHes go to the session resource, resolved against the endpoint.
                    connection.getHeaderField("Location")?.let { whipUrl = URL(whipEndpoint, it).toString() }
                    callback.onOfferReceived(sdpAnswer)
                } else {
                    val errorText = BufferedReader(InputStreamReader(connection.errorStream)).use { it.readText() }
                    Log.e(TAG, "WHIP error: $responseCode, body: $errorText")
                    callback.onError("WHIP error: $responseCode - $errorText")
                }
            } catch (e: Exception) {
                Log.e(TAG, "WHIP publish error", e)
                callback.onError("WHIP error: ${e.message}")
            }
        }
    }

    /**
     * whipUrl is read on the caller's thread before launching. Each candidate is then an
     * independent request with no retry, and separate PATCHes run concurrently, so they may reach
     * the server in any order.
     */
    fun sendIceCandidate(candidate: IceCandidate) {
        // Trickle ICE: the candidate is sent via PATCH to the WHIP resource
        val url = whipUrl ?: return
        
        scope.launch {
            try {
                val resourceUrl = URL(url)
                val connection = resourceUrl.openConnection() as HttpURLConnection
                connection.requestMethod = "PATCH"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/trickle-ice-sdpfrag")
                connection.setRequestProperty("Authorization", getAuthHeader())
                
                // Format ICE candidate as SDP fragment
                val sdpFragment = buildIceCandidateFragment(
                    candidate.sdpMid,
                    candidate.sdp
                )
                
                Log.d(TAG, "Sending ICE candidate")
                
                OutputStreamWriter(connection.outputStream).use { writer ->
                    writer.write(sdpFragment)
                    writer.flush()
                }
                
                val responseCode = connection.responseCode
                // Only 200 and 204 count as success; any other status is only logged, no callback
                // is told, and the candidate is not resent.
                when (responseCode) {
                    200, 204 -> Log.d(TAG, "ICE candidate sent successfully")
                    else -> Log.w(TAG, "Failed to send ICE candidate: $responseCode")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Send ICE candidate error", e)
            }
        }
    }

    private fun buildIceCandidateFragment(
        sdpMid: String?,
        candidate: String
    ): String {
        val sb = StringBuilder()
        // Example: mid "0" and "candidate:1 1 udp …" give two CRLF-ended lines, "a=mid:0" and
        // "a=candidate:1 1 udp …" (RFC 8840).
        // A null mid is sent as an empty value, not omitted.
        sb.append("a=mid:").append(sdpMid ?: "").append("\r\n")
        sb.append("a=").append(candidate).append("\r\n")
        return sb.toString()
    }

    /**
     * whipUrl is not cleared, and cancelling does not interrupt a request already blocked in
     * network I/O.
     */
    fun close() {
        scope.cancel()
    }
}
