// Stand-in for the native WebRTC library (org.webrtc), which cannot load on the JVM: createOffer
// writes SDP text with one m-line per track or receive-only transceiver, the descriptions are
// checked and accepted, and once the answer is set ICE and the connection are reported CONNECTED.
// No media flows. Callbacks run on PeerConnectionFactory's signaling thread.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {
  public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

  public enum SignalingState {
    STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
  }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

  /** STUN/TURN servers are never contacted: only host candidates are reported. */
  public static class IceServer {
    public final List<String> urls;

    private IceServer(String url) {
      this.urls = Collections.singletonList(url);
    }

    public static Builder builder(String url) { return new Builder(url); }

    public static class Builder {
      private final String url;

      private Builder(String url) {
        this.url = url;
      }

      /**
       * Username and password are dropped here, whereas libwebrtc's IceServer keeps both for TURN
       * authentication.
       */
      public Builder setUsername(String username) { return this; }

      public Builder setPassword(String password) { return this; }

      public IceServer createIceServer() { return new IceServer(url); }
    }
  }

  public static class RTCConfiguration {
    public List<IceServer> iceServers;
    public IceTransportsType iceTransportsType = IceTransportsType.ALL;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  public interface Observer {
    void onSignalingChange(SignalingState newState);
    void onIceConnectionChange(IceConnectionState newState);
    default void onConnectionChange(PeerConnectionState newState) {}
    void onIceConnectionReceivingChange(boolean receiving);
    void onIceGatheringChange(IceGatheringState newState);
    void onIceCandidate(IceCandidate candidate);
    void onIceCandidatesRemoved(IceCandidate[] candidates);
    void onAddStream(MediaStream stream);
    void onRemoveStream(MediaStream stream);
    void onDataChannel(DataChannel dataChannel);
    void onRenegotiationNeeded();
    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
  }

  /** One transceiver: an m-line of the offer. */
  private static final class Transceiver {
    final String kind;
    final MediaStreamTrack track;
    final List<String> streamIds;
    String direction;
    final long ssrc;

    Transceiver(String kind, MediaStreamTrack track, List<String> streamIds, String direction, long ssrc) {
      this.kind = kind;
      this.track = track;
      this.streamIds = streamIds;
      this.direction = direction;
      this.ssrc = ssrc;
    }
  }

  private static final SecureRandom RANDOM = new SecureRandom();

  private final Observer observer;
  private final VideoCodecInfo[] videoCodecs;
  private final List<Transceiver> transceivers = new CopyOnWriteArrayList<>();
  private final List<RtpReceiver> receivers = new CopyOnWriteArrayList<>();
  private final String iceUfrag = randomToken(4);
  private final String icePwd = randomToken(24);
  private final String fingerprint = randomFingerprint();
  private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
  private int sdpVersion = 1;
  private volatile SignalingState signalingState = SignalingState.STABLE;
  private volatile SessionDescription localDescription;
  private volatile boolean closed;

  PeerConnection(Observer observer, VideoCodecInfo[] videoCodecs) {
    this.observer = observer;
    this.videoCodecs = videoCodecs == null || videoCodecs.length == 0
        ? new VideoCodecInfo[] {new VideoCodecInfo("VP8", Collections.emptyMap())} : videoCodecs;
  }

  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    if (closed) throw new IllegalStateException("PeerConnection is closed");
    // No onRenegotiationNeeded follows and the same track can be added twice here; libwebrtc fires
    // onRenegotiationNeeded after addTrack and refuses a track that already has a sender.
    transceivers.add(new Transceiver(track.kind(), track, new ArrayList<>(streamIds), "sendrecv",
        RANDOM.nextInt() & 0x7fffffffL));
    return new RtpSender(track);
  }

  public List<RtpReceiver> getReceivers() { return new ArrayList<>(receivers); }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    PeerConnectionFactory.SIGNALING_THREAD.execute(() -> {
      if (closed) {
        sdpObserver.onCreateFailure("PeerConnection is closed");
        return;
      }
      List<MediaConstraints.KeyValuePair> pairs = new ArrayList<>(constraints.mandatory);
      pairs.addAll(constraints.optional);
      for (MediaConstraints.KeyValuePair pair : pairs) {
        if ("OfferToReceiveAudio".equals(pair.getKey())) applyReceive("audio", "true".equals(pair.getValue()));
        if ("OfferToReceiveVideo".equals(pair.getKey())) applyReceive("video", "true".equals(pair.getValue()));
      }
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildOffer()));
    });
  }

  /** Like libwebrtc's Unified Plan: true adds receiving (a recvonly transceiver if none), false removes it. */
  private void applyReceive(String kind, boolean receive) {
    boolean found = false;
    for (Transceiver t : transceivers) {
      if (!t.kind.equals(kind)) continue;
      found = true;
      boolean sends = t.direction.equals("sendrecv") || t.direction.equals("sendonly");
      t.direction = receive ? (sends ? "sendrecv" : "recvonly") : (sends ? "sendonly" : "inactive");
    }
    if (!found && receive) transceivers.add(new Transceiver(kind, null, Collections.emptyList(), "recvonly", 0));
  }

  private String buildOffer() {
    StringBuilder sdp = new StringBuilder();
    StringBuilder mids = new StringBuilder();
    for (int i = 0; i < transceivers.size(); i++) mids.append(' ').append(i);
    line(sdp, "v=0");
    line(sdp, "o=- " + sessionId + " " + (sdpVersion++) + " IN IP4 127.0.0.1");
    line(sdp, "s=-");
    line(sdp, "t=0 0");
    if (!transceivers.isEmpty()) line(sdp, "a=group:BUNDLE" + mids);
    line(sdp, "a=msid-semantic: WMS");
    for (int mid = 0; mid < transceivers.size(); mid++) {
      Transceiver t = transceivers.get(mid);
      boolean video = t.kind.equals("video");
      StringBuilder payloads = new StringBuilder();
      if (video) {
        for (int i = 0; i < videoCodecs.length; i++) payloads.append(' ').append(96 + i);
      } else {
        payloads.append(" 111");
      }
      line(sdp, "m=" + t.kind + " 9 UDP/TLS/RTP/SAVPF" + payloads);
      line(sdp, "c=IN IP4 0.0.0.0");
      line(sdp, "a=rtcp:9 IN IP4 0.0.0.0");
      line(sdp, "a=ice-ufrag:" + iceUfrag);
      line(sdp, "a=ice-pwd:" + icePwd);
      line(sdp, "a=ice-options:trickle");
      line(sdp, "a=fingerprint:sha-256 " + fingerprint);
      line(sdp, "a=setup:actpass");
      line(sdp, "a=mid:" + mid);
      line(sdp, "a=" + t.direction);
      if (t.track != null) {
        for (String stream : t.streamIds) line(sdp, "a=msid:" + stream + " " + t.track.id());
      }
      line(sdp, "a=rtcp-mux");
      if (video) {
        line(sdp, "a=rtcp-rsize");
        for (int i = 0; i < videoCodecs.length; i++) {
          line(sdp, "a=rtpmap:" + (96 + i) + " " + videoCodecs[i].name + "/90000");
          StringBuilder fmtp = new StringBuilder();
          if (videoCodecs[i].params != null) {
            videoCodecs[i].params.forEach((k, v) -> fmtp.append(fmtp.length() == 0 ? "" : ";").append(k).append('=').append(v));
          }
          if (fmtp.length() > 0) line(sdp, "a=fmtp:" + (96 + i) + " " + fmtp);
        }
      } else {
        line(sdp, "a=rtpmap:111 opus/48000/2");
        line(sdp, "a=fmtp:111 minptime=10;useinbandfec=1");
      }
      if (t.track != null) line(sdp, "a=ssrc:" + t.ssrc + " cname:" + iceUfrag);
    }
    return sdp.toString();
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    PeerConnectionFactory.SIGNALING_THREAD.execute(() -> {
      // Only a local offer set from STABLE is accepted; libwebrtc also accepts a local answer
      // after a remote offer, which this stub reports as a wrong state.
      String error = closed ? "PeerConnection is closed"
          : sdp.type != SessionDescription.Type.OFFER || signalingState != SignalingState.STABLE
              ? "Called in wrong state: " + signalingState
              : !wellFormed(sdp.description) ? "Failed to parse SessionDescription." : null;
      if (error != null) {
        sdpObserver.onSetFailure(error);
        return;
      }
      localDescription = sdp;
      signalingState = SignalingState.HAVE_LOCAL_OFFER;
      observer.onSignalingChange(signalingState);
      sdpObserver.onSetSuccess();
      List<String[]> sections = mediaSections(sdp.description);
      observer.onIceGatheringChange(IceGatheringState.GATHERING);
      // One loopback host candidate is reported for the first m-line's mid, on a random port from
      // 40000 to 59999, whereas libwebrtc gathers candidates from the device's network interfaces.
      observer.onIceCandidate(new IceCandidate(sections.get(0)[1], 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
          + (40000 + RANDOM.nextInt(20000)) + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
      observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    });
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    PeerConnectionFactory.SIGNALING_THREAD.execute(() -> {
      // Only an answer is accepted here; libwebrtc also takes a remote offer in STABLE, which this
      // stub refuses as a wrong state.
      String error = closed ? "PeerConnection is closed"
          : sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_LOCAL_OFFER
              ? "Called in wrong state: " + signalingState
              : !wellFormed(sdp.description) ? "Failed to parse SessionDescription." : null;
      List<String[]> answer = error == null ? mediaSections(sdp.description) : null;
      // Only the number of m-lines is compared, whereas libwebrtc also rejects an answer whose
      // m-lines differ in order or kind from the offer.
      if (error == null && answer.size() != mediaSections(localDescription.description).size()) {
        error = "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
      }
      if (error != null) {
        sdpObserver.onSetFailure(error);
        return;
      }
      signalingState = SignalingState.STABLE;
      observer.onSignalingChange(signalingState);
      List<RtpReceiver> added = new ArrayList<>();
      List<MediaStream> streams = new ArrayList<>();
      for (String[] section : answer) {
        if (!section[2].equals("sendonly") && !section[2].equals("sendrecv")) continue;
        MediaStream stream = new MediaStream(section[3]);
        MediaStreamTrack track;
        if (section[0].equals("video")) {
          VideoTrack video = new VideoTrack(section[4], null);
          stream.videoTracks.add(video);
          track = video;
        } else {
          AudioTrack audio = new AudioTrack(section[4]);
          stream.audioTracks.add(audio);
          track = audio;
        }
        RtpReceiver receiver = new RtpReceiver(track);
        receivers.add(receiver);
        added.add(receiver);
        streams.add(stream);
      }
      for (int i = 0; i < added.size(); i++) observer.onAddTrack(added.get(i), new MediaStream[] {streams.get(i)});
      sdpObserver.onSetSuccess();
      observer.onIceConnectionChange(IceConnectionState.CHECKING);
      observer.onConnectionChange(PeerConnectionState.CONNECTING);
      observer.onIceConnectionReceivingChange(true);
      observer.onIceConnectionChange(IceConnectionState.CONNECTED);
      observer.onConnectionChange(PeerConnectionState.CONNECTED);
    });
  }

  public void close() {
    closed = true;
    signalingState = SignalingState.CLOSED;
  }

  public void dispose() { close(); }

  private static boolean wellFormed(String sdp) {
    return sdp != null && sdp.startsWith("v=0") && sdp.contains("\nm=");
  }

  /** Per m-line: kind, mid, direction, stream id, track id (the last two from a=msid when present). */
  private static List<String[]> mediaSections(String sdp) {
    List<String[]> sections = new ArrayList<>();
    String[] current = null;
    for (String raw : sdp.split("\r?\n")) {
      String line = raw.trim();
      if (line.startsWith("m=")) {
        String kind = line.substring(2).split(" ")[0];
        String mid = String.valueOf(sections.size());
        current = new String[] {kind, mid, "sendrecv", "remote", kind + mid};
        sections.add(current);
      } else if (current != null && line.startsWith("a=mid:")) {
        current[1] = line.substring(6);
        current[4] = current[0] + current[1];
      } else if (current != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
        current[2] = line.substring(2);
      } else if (current != null && line.startsWith("a=msid:")) {
        String[] parts = line.substring(7).split(" ");
        current[3] = parts[0];
        if (parts.length > 1) current[4] = parts[1];
      }
    }
    return sections;
  }

  private static void line(StringBuilder sdp, String line) { sdp.append(line).append("\r\n"); }

  private static String randomToken(int length) {
    String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    StringBuilder token = new StringBuilder();
    for (int i = 0; i < length; i++) token.append(chars.charAt(RANDOM.nextInt(chars.length())));
    return token.toString();
  }

  private static String randomFingerprint() {
    StringBuilder hex = new StringBuilder();
    for (int i = 0; i < 32; i++) hex.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
    return hex.toString();
  }
}
