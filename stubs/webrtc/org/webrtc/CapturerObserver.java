// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// what a capturer reports to its video source.
package org.webrtc;

public interface CapturerObserver {
  void onCapturerStarted(boolean success);
  void onCapturerStopped();
  void onFrameCaptured(VideoFrame frame);
}
