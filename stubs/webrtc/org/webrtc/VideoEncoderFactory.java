// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// the codecs PeerConnection offers for video come from getSupportedCodecs().
package org.webrtc;

public interface VideoEncoderFactory {
  VideoEncoder createEncoder(VideoCodecInfo info);
  VideoCodecInfo[] getSupportedCodecs();
}
