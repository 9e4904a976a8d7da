// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// owns the named thread that camera events and frames are delivered on.
package org.webrtc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class SurfaceTextureHelper {
  private final ExecutorService thread;
  private SurfaceTextureHelper(String threadName) {
    thread = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, threadName);
      t.setDaemon(true);
      return t;
    });
  }
  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName);
  }
  /** Runs the task on the helper's thread; after dispose() it is dropped. */
  void post(Runnable task) {
    try {
      thread.execute(task);
    } catch (RejectedExecutionException disposed) {
      // Disposed helper: nothing more is delivered.
    }
  }
  public void dispose() { thread.shutdown(); }
}
