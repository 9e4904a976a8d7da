// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// an audio source with nothing behind it.
package org.webrtc;

public class AudioSource {
  AudioSource() {}
  public void dispose() {}
}
