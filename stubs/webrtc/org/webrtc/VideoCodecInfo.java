// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a codec name with its SDP format parameters.
package org.webrtc;

import java.util.Map;

public class VideoCodecInfo {
  public final String name;
  public final Map<String, String> params;
  public VideoCodecInfo(String name, Map<String, String> params) {
    this.name = name;
    this.params = params;
  }
}
