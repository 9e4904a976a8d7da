// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// a SurfaceView that takes frames as a VideoSink while initialized and reports them to its
// RendererEvents; nothing is drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  private RendererCommon.RendererEvents events;
  private boolean initialized;
  private int frameWidth;
  private int frameHeight;
  private long framesRendered;
  public SurfaceViewRenderer(Context context) {
    super(context);
  }
  public SurfaceViewRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    if (initialized) throw new IllegalStateException("Already initialized");
    initialized = true;
    events = rendererEvents;
    frameWidth = 0;
    frameHeight = 0;
    framesRendered = 0;
  }
  public synchronized void release() {
    initialized = false;
    events = null;
  }
  // Nothing is drawn, so the drawing options change nothing.
  public void setMirror(boolean mirror) {}
  public void setEnableHardwareScaler(boolean enabled) {}
  public void setScalingType(RendererCommon.ScalingType scalingType) {}
  @Override
  public synchronized void onFrame(VideoFrame frame) {
    if (!initialized) return;
    if (framesRendered++ == 0 && events != null) events.onFirstFrameRendered();
    if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight) {
      frameWidth = frame.getRotatedWidth();
      frameHeight = frame.getRotatedHeight();
      if (events != null) events.onFrameResolutionChanged(frameWidth, frameHeight, 0);
    }
  }
}
