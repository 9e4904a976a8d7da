// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// only the type the observer names; the stand-in never opens data channels.
package org.webrtc;

public class DataChannel {
  private final String label;
  DataChannel(String label) {
    this.label = label;
  }
  public String label() { return label; }
}
