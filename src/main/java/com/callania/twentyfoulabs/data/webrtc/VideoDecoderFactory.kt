/*
 * Supplies WebRTC video decoders by trying the hardware factory, bound to the given EGL context,
 * first and the software factory second. createDecoder returns the first non-null decoder, and
 * null only when neither factory produces one. getSupportedCodecs advertises the union of both
 * factories' codecs, with hardware entries taking precedence.
 */
package com.callania.twentyfoulabs.data.webrtc

import android.util.Log
import org.webrtc.EglBase
import org.webrtc.HardwareVideoDecoderFactory
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder

/**
 * Custom video decoder factory that prioritizes hardware decoders
 */
class VideoDecoderFactory(eglContext: EglBase.Context) : org.webrtc.VideoDecoderFactory {
    companion object {
        private const val TAG = "VideoDecoderFactory"
    }

    private val hardwareDecoderFactory = HardwareVideoDecoderFactory(eglContext)
    private val softwareDecoderFactory = SoftwareVideoDecoderFactory()

    override fun createDecoder(videoCodecInfo: VideoCodecInfo?): VideoDecoder? {
        // Priority 1: Hardware decoder
        val hardwareDecoder = try {
            hardwareDecoderFactory.createDecoder(videoCodecInfo)
        } catch (e: Exception) {
            null
        }
        
        if (hardwareDecoder != null) {
            Log.d(TAG, "Using hardware decoder")
            return hardwareDecoder
        }

        // Priority 2: Software decoder (fallback)
        val softwareDecoder = softwareDecoderFactory.createDecoder(videoCodecInfo)
        if (softwareDecoder != null) {
            Log.d(TAG, "Using software decoder")
            return softwareDecoder
        }

        Log.e(TAG, "No decoder available for codec: ${videoCodecInfo?.name}")
        return null
    }

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        // Merge codecs from both hardware and software factories
        val hardwareCodecs = hardwareDecoderFactory.supportedCodecs
        val softwareCodecs = softwareDecoderFactory.supportedCodecs
        
        // Remove duplicates by codec name, hardware entries first
        return (hardwareCodecs.toList() + softwareCodecs.toList())
            .distinctBy { it.name }
            .toTypedArray()
    }
}
