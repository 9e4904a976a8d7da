// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// receives the frames of a video track.
package org.webrtc;

public interface VideoSink {
  void onFrame(VideoFrame frame);
}
