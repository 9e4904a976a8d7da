/*
 * Supplies WebRTC video encoders, preferring the hardware factory bound to the given EGL context
 * and falling back to the software factory. createEncoder returns null only when both factories
 * decline the codec. getSupportedCodecs reports the merged codec list, with hardware entries
 * winning on name clashes.
 */
package com.callania.twentyfoulabs.data.webrtc

import android.util.Log
import org.webrtc.EglBase
import org.webrtc.HardwareVideoEncoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoEncoder

/**
 * Custom video encoder factory that prioritizes hardware encoders
 */
class VideoEncoderFactory(eglContext: EglBase.Context) : org.webrtc.VideoEncoderFactory {
    companion object {
        private const val TAG = "VideoEncoderFactory"
    }

    private val hardwareEncoderFactory = HardwareVideoEncoderFactory(eglContext, true, true)
    private val softwareEncoderFactory = SoftwareVideoEncoderFactory()

    override fun createEncoder(videoCodecInfo: VideoCodecInfo?): VideoEncoder? {
        // Priority 1: Hardware encoder
        val hardwareEncoder = hardwareEncoderFactory.createEncoder(videoCodecInfo)
        if (hardwareEncoder != null) {
            Log.d(TAG, "Using hardware encoder")
            return hardwareEncoder
        }

        // Priority 2: Software encoder (fallback)
        val softwareEncoder = softwareEncoderFactory.createEncoder(videoCodecInfo)
        if (softwareEncoder != null) {
            Log.d(TAG, "Using software encoder")
            return softwareEncoder
        }

        Log.e(TAG, "No encoder available for codec: ${videoCodecInfo?.name}")
        return null
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        // Merge codecs from both hardware and software factories
        val hardwareCodecs = hardwareEncoderFactory.supportedCodecs
        val softwareCodecs = softwareEncoderFactory.supportedCodecs
        
        // Remove duplicates by codec name, hardware entries first
        return (hardwareCodecs + softwareCodecs)
            .distinctBy { it.name }
            .toTypedArray()
    }
}
