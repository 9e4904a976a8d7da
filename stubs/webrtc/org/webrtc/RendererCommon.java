// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// the renderer event interface and scaling types SurfaceViewRenderer takes.
package org.webrtc;

public class RendererCommon {
  public interface RendererEvents {
    void onFirstFrameRendered();
    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }
  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
