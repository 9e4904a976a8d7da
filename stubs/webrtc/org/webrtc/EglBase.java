// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// no EGL here; create() gives an object whose context can be shared with other stand-in classes.
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public class EglBase {
  public interface Context {
    long getNativeEglContext();
  }
  private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
  private final long handle = NEXT_HANDLE.getAndIncrement();
  private final Context context = () -> handle;
  public static EglBase create() { return new EglBase(); }
  public Context getEglBaseContext() { return context; }
  public void release() {}
}
