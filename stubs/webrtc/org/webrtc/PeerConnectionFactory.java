// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM:
// makes sources, tracks and peer connections; must be initialized first, like the real one.
package org.webrtc;

import android.content.Context;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
  /** The one signaling thread every stand-in PeerConnection reports on. */
  static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "signaling_thread");
    t.setDaemon(true);
    return t;
  });

  private static volatile boolean initialized;

  private final VideoEncoderFactory encoderFactory;
  private volatile boolean disposed;

  public static class InitializationOptions {
    final Context applicationContext;

    private InitializationOptions(Context applicationContext) {
      this.applicationContext = applicationContext;
    }

    public static Builder builder(Context applicationContext) { return new Builder(applicationContext); }

    public static class Builder {
      private final Context applicationContext;

      Builder(Context applicationContext) {
        this.applicationContext = applicationContext;
      }

      /**
       * The tracer setting is ignored here, whereas the real library starts its internal tracer
       * when it is on.
       */
      public Builder setEnableInternalTracer(boolean enableInternalTracer) { return this; }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions(applicationContext);
      }
    }
  }

  public static class Options {}

  public static class Builder {
    private VideoEncoderFactory encoderFactory;

    private Builder() {}

    public Builder setOptions(Options options) { return this; }

    /** Its supported codecs are the ones offered for video. */
    public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
      this.encoderFactory = encoderFactory;
      return this;
    }

    /** Nothing is decoded, so the decoder factory is not used. */
    public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) { return this; }

    public PeerConnectionFactory createPeerConnectionFactory() {
      if (!initialized) {
        throw new IllegalStateException(
            "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
      }
      return new PeerConnectionFactory(encoderFactory);
    }
  }

  private PeerConnectionFactory(VideoEncoderFactory encoderFactory) {
    this.encoderFactory = encoderFactory;
  }

  public static void initialize(InitializationOptions options) {
    if (options.applicationContext == null) throw new IllegalArgumentException("applicationContext is null");
    initialized = true;
  }

  public static Builder builder() { return new Builder(); }

  public PeerConnection createPeerConnection(
      PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
    checkNotDisposed();
    VideoCodecInfo[] codecs = encoderFactory == null ? null : encoderFactory.getSupportedCodecs();
    return new PeerConnection(observer, codecs);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    checkNotDisposed();
    return new VideoSource();
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    checkNotDisposed();
    return new VideoTrack(id, source);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    checkNotDisposed();
    return new AudioSource();
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    checkNotDisposed();
    return new AudioTrack(id);
  }

  public void dispose() { disposed = true; }

  private void checkNotDisposed() {
    if (disposed) throw new IllegalStateException("PeerConnectionFactory has been disposed.");
  }
}
