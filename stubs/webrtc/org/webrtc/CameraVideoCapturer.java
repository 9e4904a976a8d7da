// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a camera capturer and its event interfaces.
package org.webrtc;

import android.content.Context;

public interface CameraVideoCapturer {
  interface CameraEventsHandler {
    void onCameraError(String errorDescription);
    void onCameraDisconnected();
    void onCameraFreezed(String errorDescription);
    void onCameraOpening(String cameraName);
    void onFirstFrameAvailable();
    void onCameraClosed();
  }
  interface CameraSwitchHandler {
    void onCameraSwitchDone(boolean isFrontCamera);
    void onCameraSwitchError(String errorDescription);
  }
  void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
      CapturerObserver capturerObserver);
  void startCapture(int width, int height, int framerate);
  void stopCapture();
  void switchCamera(CameraSwitchHandler switchEventsHandler);
  void dispose();
}
