// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// the sending side of one m-line, holding the local track.
package org.webrtc;

public class RtpSender {
  private final MediaStreamTrack track;
  RtpSender(MediaStreamTrack track) {
    this.track = track;
  }
  public MediaStreamTrack track() { return track; }
}
