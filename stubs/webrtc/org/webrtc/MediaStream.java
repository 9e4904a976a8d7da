// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a named group of tracks, handed to PeerConnection.Observer for remote tracks.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
  public final List<AudioTrack> audioTracks = new ArrayList<>();
  public final List<VideoTrack> videoTracks = new ArrayList<>();
  private final String id;
  MediaStream(String id) {
    this.id = id;
  }
  public String getId() { return id; }
}
