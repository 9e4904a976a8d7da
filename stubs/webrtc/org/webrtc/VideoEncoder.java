// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// only the type a VideoEncoderFactory returns; nothing is encoded.
package org.webrtc;

public interface VideoEncoder {}
