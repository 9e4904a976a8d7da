/*
 * Publishes one message per call over a new TCP connection, using raw MQTT 3.1.1 packets at QoS 0.
 * publish sends CONNECT, waits for a four-byte CONNACK, then sends PUBLISH and DISCONNECT. The
 * private helpers build those packets, prefixing strings with their length and encoding the
 * remaining-length field. Nothing is kept between calls.
 */
package com.callania.twentyfoulabs.data.backend

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets

/**
 * Minimal MQTT 3.1.1 QoS-0 publisher.
 */
class SimpleMqttPublisher(
    private val host: String,
    private val port: Int,
    private val connectTimeoutMs: Int = 3500,
) {

    /**
     * Returns true once PUBLISH and DISCONNECT are flushed, but at QoS 0 the broker sends no
     * acknowledgement, so delivery is not confirmed. Any exception, refused CONNACK or early end
     * of stream gives false.
     */
    fun publish(clientId: String, topic: String, payload: String): Boolean {
        val socket = Socket()
        return try {
            socket.connect(InetSocketAddress(host, port), connectTimeoutMs)
            socket.soTimeout = 3500
            val out = BufferedOutputStream(socket.getOutputStream())
            val input = BufferedInputStream(socket.getInputStream())

            out.write(connectPacket(clientId))
            out.flush()

            val connack = ByteArray(4)
            var read = 0
            // This loops because a single read may return fewer bytes than requested.
            while (read < connack.size) {
                val n = input.read(connack, read, connack.size - read)
                if (n < 0) return false
                read += n
            }
            // Byte 0 must be the CONNACK type and byte 3 is the return code, where zero means
            // accepted.
            if (connack[0].toInt() != 0x20 || connack[3].toInt() != 0) return false

            out.write(publishPacket(topic, payload))
            out.flush()
            out.write(byteArrayOf(0xE0.toByte(), 0x00))
            out.flush()
            true
        } catch (_: Throwable) {
            false
        } finally {
            runCatching { socket.close() }
        }
    }

    private fun connectPacket(clientId: String): ByteArray {
        val variableHeader = mutableListOf<Byte>()
        variableHeader += utf8("MQTT").toList()
        // Protocol level 4 is MQTT 3.1.1, flag 0x02 asks for a clean session, and the next two
        // bytes set a 60-second keep-alive.
        variableHeader += 0x04
        variableHeader += 0x02
        variableHeader += byteArrayOf(0x00, 0x3C).toList()
        val payload = utf8(clientId)
        val remaining = variableHeader.size + payload.size
        return byteArrayOf(0x10.toByte()) + encodeRemainingLength(remaining) +
            variableHeader.toByteArray() + payload
    }

    private fun publishPacket(topic: String, payload: String): ByteArray {
        val topicBytes = utf8(topic)
        val payloadBytes = payload.toByteArray(StandardCharsets.UTF_8)
        val body = topicBytes + payloadBytes
        // A QoS 0 PUBLISH has no packet identifier, and the payload carries no length prefix of
        // its own.
        return byteArrayOf(0x30) + encodeRemainingLength(body.size) + body
    }

    private fun utf8(value: String): ByteArray {
        val bytes = value.toByteArray(StandardCharsets.UTF_8)
        return byteArrayOf(((bytes.size shr 8) and 0xFF).toByte(), (bytes.size and 0xFF).toByte()) + bytes
    }

    /**
     * Base-128 with a continuation bit: 200 gives 72 with 0x80 set, because 1 remains, then 0x01,
     * so the bytes are 0xC8 0x01.
     */
    private fun encodeRemainingLength(value: Int): ByteArray {
        var x = value
        val out = mutableListOf<Byte>()
        do {
            var digit = x % 128
            x /= 128
            if (x > 0) digit = digit or 0x80
            out += digit.toByte()
        } while (x > 0)
        return out.toByteArray()
    }
}
