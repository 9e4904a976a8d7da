// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// two cameras, "front" and "back".
package org.webrtc;

public class Camera1Enumerator {
  static final String FRONT = "front";
  static final String BACK = "back";
  public Camera1Enumerator() {}
  public String[] getDeviceNames() { return new String[] {FRONT, BACK}; }
  public boolean isFrontFacing(String deviceName) { return FRONT.equals(deviceName); }
  public CameraVideoCapturer createCapturer(
      String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new CameraCapturer(deviceName, eventsHandler);
  }
}
