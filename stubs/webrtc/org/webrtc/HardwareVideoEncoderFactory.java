// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// the JVM has no hardware codecs, so it supports none and creates none.
package org.webrtc;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
  public HardwareVideoEncoderFactory(
      EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {}
  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) { return null; }
  @Override
  public VideoCodecInfo[] getSupportedCodecs() { return new VideoCodecInfo[0]; }
}
