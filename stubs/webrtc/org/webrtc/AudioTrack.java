// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// an audio track (local, or remote once an answer says the other side sends audio).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
  AudioTrack(String id) {
    super(id, "audio");
  }
}
