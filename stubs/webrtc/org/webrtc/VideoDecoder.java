// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// only the type a VideoDecoderFactory returns; nothing is decoded.
package org.webrtc;

public interface VideoDecoder {}
