// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// the JVM has no hardware codecs, so it supports none and creates none.
package org.webrtc;

public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
  public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {}
  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) { return null; }
  @Override
  public VideoCodecInfo[] getSupportedCodecs() { return new VideoCodecInfo[0]; }
}
