// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// an ICE candidate line with its m-line.
package org.webrtc;

public class IceCandidate {
  public final String sdpMid;
  public final int sdpMLineIndex;
  public final String sdp;
  public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
    this.sdpMid = sdpMid;
    this.sdpMLineIndex = sdpMLineIndex;
    this.sdp = sdp;
  }
  @Override
  public String toString() { return sdpMid + ":" + sdpMLineIndex + ":" + sdp; }
}
