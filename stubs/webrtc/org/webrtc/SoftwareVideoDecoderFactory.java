// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// supports VP8 and VP9; a decoder is returned only for those.
package org.webrtc;

import java.util.Collections;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return info != null && ("VP8".equalsIgnoreCase(info.name) || "VP9".equalsIgnoreCase(info.name))
        ? new VideoDecoder() {} : null;
  }
  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[] {
      new VideoCodecInfo("VP8", Collections.emptyMap()), new VideoCodecInfo("VP9", Collections.emptyMap())
    };
  }
}
