// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a factory of video decoders.
package org.webrtc;

public interface VideoDecoderFactory {
  VideoDecoder createDecoder(VideoCodecInfo info);
  VideoCodecInfo[] getSupportedCodecs();
}
