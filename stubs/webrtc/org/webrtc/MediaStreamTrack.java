// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a track with an id, a kind, an enabled flag and a state.
package org.webrtc;

public class MediaStreamTrack {
  public enum State { LIVE, ENDED }
  private final String id;
  private final String kind;
  private volatile boolean enabled = true;
  private volatile State state = State.LIVE;
  MediaStreamTrack(String id, String kind) {
    this.id = id;
    this.kind = kind;
  }
  public String id() { return id; }
  public String kind() { return kind; }
  public boolean enabled() { return enabled; }
  public boolean setEnabled(boolean enable) {
    enabled = enable;
    return true;
  }
  public State state() { return state; }
  public void dispose() { state = State.ENDED; }
}
