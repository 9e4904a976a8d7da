// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a video track that hands its source's frames to its sinks while enabled.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
  private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
  private final VideoSource source;
  VideoTrack(String id, VideoSource source) {
    super(id, "video");
    this.source = source;
    if (source != null) source.addTrack(this);
  }
  public void addSink(VideoSink sink) {
    if (sink == null) throw new IllegalArgumentException("The VideoSink is not allowed to be null");
    if (!sinks.contains(sink)) sinks.add(sink);
  }
  public void removeSink(VideoSink sink) { sinks.remove(sink); }
  void deliver(VideoFrame frame) {
    if (!enabled()) return;
    for (VideoSink sink : sinks) sink.onFrame(frame);
  }
  @Override
  public void dispose() {
    sinks.clear();
    if (source != null) source.removeTrack(this);
    super.dispose();
  }
}
