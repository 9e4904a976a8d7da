// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// supports VP8 and VP9; an encoder is returned only for those.
package org.webrtc;

import java.util.Collections;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    return info != null && ("VP8".equalsIgnoreCase(info.name) || "VP9".equalsIgnoreCase(info.name))
        ? new VideoEncoder() {} : null;
  }
  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return new VideoCodecInfo[] {
      new VideoCodecInfo("VP8", Collections.emptyMap()), new VideoCodecInfo("VP9", Collections.emptyMap())
    };
  }
}
