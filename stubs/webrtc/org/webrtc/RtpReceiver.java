// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// the receiving side of one m-line, holding the remote track.
package org.webrtc;

public class RtpReceiver {
  private final MediaStreamTrack track;
  RtpReceiver(MediaStreamTrack track) {
    this.track = track;
  }
  public MediaStreamTrack track() { return track; }
}
