// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a camera that, once started, opens, reports its first frame and delivers one frame of the
// requested size on the SurfaceTextureHelper's thread.
package org.webrtc;

import android.content.Context;

class CameraCapturer implements CameraVideoCapturer {
  private final CameraEventsHandler events;
  private volatile String cameraName;
  private SurfaceTextureHelper helper;
  private CapturerObserver observer;
  private volatile boolean capturing;
  private int width;
  private int height;

  CameraCapturer(String cameraName, CameraEventsHandler events) {
    this.cameraName = cameraName;
    this.events = events;
  }

  @Override
  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
      CapturerObserver capturerObserver) {
    helper = surfaceTextureHelper;
    observer = capturerObserver;
  }

  @Override
  public void startCapture(int width, int height, int framerate) {
    if (helper == null || observer == null) throw new IllegalStateException("CameraCapturer must be initialized");
    if (capturing) return;
    this.width = width;
    this.height = height;
    capturing = true;
    helper.post(() -> {
      if (events != null) events.onCameraOpening(cameraName);
      if (!Camera1Enumerator.FRONT.equals(cameraName) && !Camera1Enumerator.BACK.equals(cameraName)) {
        capturing = false;
        observer.onCapturerStarted(false);
        if (events != null) events.onCameraError("Unknown camera: " + cameraName);
        return;
      }
      observer.onCapturerStarted(true);
      if (events != null) events.onFirstFrameAvailable();
      deliverFrame();
    });
  }

  /**
   * Called once after a start and once after each switch, so consumers see a single frame each
   * time, whereas libwebrtc's camera capturers keep delivering frames at the requested framerate
   * until stopCapture; framerate is ignored here.
   */
  private void deliverFrame() {
    if (capturing) observer.onFrameCaptured(new VideoFrame(width, height, System.nanoTime()));
  }

  @Override
  public void stopCapture() {
    if (!capturing) return;
    capturing = false;
    helper.post(() -> {
      observer.onCapturerStopped();
      if (events != null) events.onCameraClosed();
    });
  }

  @Override
  public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    if (helper == null) {
      if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("Camera is not initialized");
      return;
    }
    helper.post(() -> {
      cameraName = Camera1Enumerator.FRONT.equals(cameraName) ? Camera1Enumerator.BACK : Camera1Enumerator.FRONT;
      deliverFrame();
      if (switchEventsHandler != null) {
        switchEventsHandler.onCameraSwitchDone(Camera1Enumerator.FRONT.equals(cameraName));
      }
    });
  }

  @Override
  public void dispose() { stopCapture(); }
}
