// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// passes captured frames on to the tracks made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
  private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override public void onCapturerStarted(boolean success) {}
    @Override public void onCapturerStopped() {}
    @Override public void onFrameCaptured(VideoFrame frame) {
      for (VideoTrack track : tracks) track.deliver(frame);
    }
  };
  VideoSource() {}
  public CapturerObserver getCapturerObserver() { return capturerObserver; }
  void addTrack(VideoTrack track) { tracks.add(track); }
  void removeTrack(VideoTrack track) { tracks.remove(track); }
  public void dispose() { tracks.clear(); }
}
