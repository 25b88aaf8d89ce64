// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offer/answer in Java without a media transport: createOffer writes an SDP offer from the transceivers
 * (opus; the video codecs of the factory's encoder and decoder factories, each with RTX; SSRCs of senders),
 * setLocalDescription gives transceivers their mids, and setRemoteDescription checks the answer against the
 * offer. An applied answer that accepts a section with ICE credentials counts as connected.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {}

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {}

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {}

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

        default void onRemoveTrack(RtpReceiver receiver) {}

        default void onTrack(RtpTransceiver transceiver) {}
    }

    public static class RTCConfiguration {
        public List<Object> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<Object> iceServers) { this.iceServers = iceServers; }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String[] AUDIO_EXT = {"1 urn:ietf:params:rtp-hdrext:ssrc-audio-level",
            "2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time",
            "3 http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01", "4 urn:ietf:params:rtp-hdrext:sdes:mid"};
    private static final String[] VIDEO_EXT = {"14 urn:ietf:params:rtp-hdrext:toffset",
            "2 http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time", "13 urn:3gpp:video-orientation",
            "3 http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01",
            "5 http://www.webrtc.org/experiments/rtp-hdrext/playout-delay", "4 urn:ietf:params:rtp-hdrext:sdes:mid"};

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final String ufrag = random(4), pwd = random(24), cname = random(16), fingerprint = fingerprint();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private int sessionVersion = 2;
    private int nextMid;
    private volatile SessionDescription localDescription;
    private volatile boolean closed;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() { return localDescription; }

    public List<RtpTransceiver> getTransceivers() { return new ArrayList<>(transceivers); }

    public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        if (track == null) throw new NullPointerException("No MediaStreamTrack specified for addTransceiver.");
        MediaStreamTrack.MediaType type = MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind())
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO : MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
        return add(new RtpTransceiver(type, track, init == null ? new RtpTransceiver.RtpTransceiverInit() : init));
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        if (mediaType == null) throw new NullPointerException("No MediaType specified for addTransceiver.");
        return add(new RtpTransceiver(mediaType, null, init == null ? new RtpTransceiver.RtpTransceiverInit() : init));
    }

    private RtpTransceiver add(RtpTransceiver transceiver) {
        if (closed) throw new IllegalStateException("C++ addTransceiver failed.");
        transceivers.add(transceiver);
        return transceiver;
    }

    /**
     * The constraints argument is ignored in this stub, unlike the public library, which applies
     * the given constraints when it builds the offer.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, offer()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            List<List<String>> sections = sections(sdp.description);
            // Only a local offer is accepted here, from the stable or have-local-offer state; the
            // public library also applies a local answer or provisional answer after a remote
            // offer.
            String error = closed || sdp.type != SessionDescription.Type.OFFER
                    || (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER)
                    ? "Called in wrong state: " + signalingState
                    : sections.size() > transceivers.size() ? "The offer has more m-lines than transceivers." : null;
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: " + error);
                return;
            }
            for (int i = 0; i < sections.size(); i++) {
                RtpTransceiver t = transceivers.get(i);
                if (t.mid == null) t.mid = attr(sections.get(i), "mid");
            }
            localDescription = sdp;
            // No ICE candidates are gathered in this stub, so onIceCandidate and
            // onIceGatheringChange never fire; the public library starts gathering once a local
            // description is set.
            signaling(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // A remote offer is always refused here; the public library accepts one in the stable
            // state and moves to HAVE_REMOTE_OFFER.
            String error = closed || sdp.type == SessionDescription.Type.OFFER || signalingState != SignalingState.HAVE_LOCAL_OFFER
                    ? "Called in wrong state: " + signalingState : checkAnswer(sdp.description);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: " + error);
                return;
            }
            List<List<String>> answer = sections(sdp.description);
            boolean accepted = false;
            for (int i = 0; i < answer.size(); i++) {
                if (port(answer.get(i)) == 0) transceivers.get(i).stopped = true;
                else accepted = true;
            }
            signaling(SignalingState.STABLE);
            // The states jump straight to connected without candidates, connectivity checks or a
            // DTLS handshake; the public library reports CONNECTED only after those succeed over
            // the network.
            if (accepted && connectionState != PeerConnectionState.CONNECTED) {
                ice(IceConnectionState.CHECKING);
                connection(PeerConnectionState.CONNECTING);
                ice(IceConnectionState.CONNECTED);
                connection(PeerConnectionState.CONNECTED);
            }
            sdpObserver.onSetSuccess();
        });
    }

    public void dispose() {
        if (closed) return;
        closed = true;
        post(() -> {
            signalingState = SignalingState.CLOSED;
            iceState = IceConnectionState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
        });
        for (RtpTransceiver t : transceivers) {
            t.getSender().dispose();
            t.getReceiver().dispose();
        }
    }

    /** Null when the answer fits the applied offer: same m-lines and mids, offered payload types, ICE and DTLS data. */
    private String checkAnswer(String sdp) {
        List<List<String>> offer = sections(localDescription.description), answer = sections(sdp);
        if (offer.size() != answer.size()) return "The answer has " + answer.size() + " m-lines, the offer " + offer.size() + ".";
        for (int i = 0; i < answer.size(); i++) {
            List<String> a = answer.get(i), o = offer.get(i);
            if (!Objects.equals(attr(a, "mid"), attr(o, "mid")))
                return "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
            if (port(a) == 0) continue;
            if (attr(a, "ice-ufrag") == null || attr(a, "ice-pwd") == null) return "Missing ICE ufrag or pwd in m-line " + i + ".";
            if (attr(a, "fingerprint") == null) return "Missing DTLS fingerprint in m-line " + i + ".";
            List<String> offered = payloads(o);
            for (String pt : payloads(a)) if (!offered.contains(pt)) return "Payload type " + pt + " was not offered in m-line " + i + ".";
        }
        return null;
    }

    private synchronized String offer() {
        List<VideoCodecInfo> videoCodecs = factory.videoCodecs();
        List<String> bundle = new ArrayList<>();
        StringBuilder media = new StringBuilder();
        for (RtpTransceiver t : transceivers) {
            boolean audio = t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
            String mid = t.mid != null ? t.mid : t.offeredMid != null ? t.offeredMid : (t.offeredMid = Integer.toString(nextMid++));
            List<String> pts = new ArrayList<>(), codecs = new ArrayList<>();
            if (audio) {
                pts.add("111");
                codecs.addAll(List.of("a=rtpmap:111 opus/48000/2", "a=rtcp-fb:111 transport-cc", "a=fmtp:111 minptime=10;useinbandfec=1"));
            } else {
                int pt = 96;
                for (VideoCodecInfo codec : videoCodecs) {
                    int p = pt++, rtx = pt++;
                    pts.addAll(List.of(Integer.toString(p), Integer.toString(rtx)));
                    codecs.add("a=rtpmap:" + p + " " + codec.name + "/90000");
                    for (String fb : List.of("goog-remb", "transport-cc", "ccm fir", "nack", "nack pli")) codecs.add("a=rtcp-fb:" + p + " " + fb);
                    if (!codec.params.isEmpty()) codecs.add("a=fmtp:" + p + " " + String.join(";",
                            new TreeMap<>(codec.params).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toList()));
                    codecs.addAll(List.of("a=rtpmap:" + rtx + " rtx/90000", "a=fmtp:" + rtx + " apt=" + p));
                }
            }
            boolean rejected = t.stopped || pts.isEmpty();
            line(media, "m=" + (audio ? "audio" : "video") + " " + (rejected ? 0 : 9) + " UDP/TLS/RTP/SAVPF " + (pts.isEmpty() ? "0" : String.join(" ", pts)));
            line(media, "c=IN IP4 0.0.0.0");
            if (rejected) {
                line(media, "a=mid:" + mid);
                line(media, "a=inactive");
                continue;
            }
            bundle.add(mid);
            for (String s : List.of("a=rtcp:9 IN IP4 0.0.0.0", "a=ice-ufrag:" + ufrag, "a=ice-pwd:" + pwd, "a=ice-options:trickle",
                    "a=fingerprint:sha-256 " + fingerprint, "a=setup:actpass", "a=mid:" + mid)) line(media, s);
            for (String ext : audio ? AUDIO_EXT : VIDEO_EXT) line(media, "a=extmap:" + ext);
            RtpSender sender = t.getSender();
            RtpTransceiver.RtpTransceiverDirection dir = t.getDirection();
            boolean sending = dir == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || dir == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            line(media, "a=" + switch (dir) {
                case SEND_RECV -> "sendrecv";
                case SEND_ONLY -> "sendonly";
                case RECV_ONLY -> "recvonly";
                default -> "inactive";
            });
            MediaStreamTrack track = sender.track();
            String msid = (sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0)) + " " + (track != null && !track.isDisposed() ? track.id() : sender.id());
            if (sending) line(media, "a=msid:" + msid);
            line(media, "a=rtcp-mux");
            if (!audio) line(media, "a=rtcp-rsize");
            for (String s : codecs) line(media, s);
            if (!sending) continue;
            List<Long> ssrcs = audio ? List.of(sender.ssrc) : List.of(sender.ssrc, sender.rtxSsrc);
            if (!audio) line(media, "a=ssrc-group:FID " + sender.ssrc + " " + sender.rtxSsrc);
            for (long ssrc : ssrcs) {
                line(media, "a=ssrc:" + ssrc + " cname:" + cname);
                line(media, "a=ssrc:" + ssrc + " msid:" + msid);
            }
        }
        StringBuilder sdp = new StringBuilder();
        for (String s : List.of("v=0", "o=- " + sessionId + " " + sessionVersion++ + " IN IP4 127.0.0.1", "s=-", "t=0 0",
                "a=group:BUNDLE " + String.join(" ", bundle), "a=extmap-allow-mixed", "a=msid-semantic: WMS")) line(sdp, s);
        return sdp.append(media).toString();
    }

    private void post(Runnable task) { factory.signalingThread.execute(task); }

    private void signaling(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void ice(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
        observer.onStandardizedIceConnectionChange(state);
    }

    private void connection(PeerConnectionState state) {
        connectionState = state;
        observer.onConnectionChange(state);
    }

    private static void line(StringBuilder sdp, String line) { sdp.append(line).append("\r\n"); }

    /** The SDP's m-sections, each as its lines (the m= line first). */
    static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) sections.add(new ArrayList<>(List.of(line)));
            else if (!sections.isEmpty() && !line.isEmpty()) sections.get(sections.size() - 1).add(line);
        }
        return sections;
    }

    private static String attr(List<String> section, String name) {
        for (String line : section) if (line.startsWith("a=" + name + ":")) return line.substring(name.length() + 3);
        return null;
    }

    private static int port(List<String> section) {
        String[] m = section.get(0).split(" ");
        return m.length > 1 ? Integer.parseInt(m[1]) : 0;
    }

    private static List<String> payloads(List<String> section) {
        String[] m = section.get(0).split(" ");
        return m.length > 3 ? Arrays.asList(m).subList(3, m.length) : List.of();
    }

    private static String random(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
        return s.toString();
    }

    /** SHA-256 of a fresh ECDSA P-256 public key, in the colon-separated form of a=fingerprint. */
    private static String fingerprint() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256, RANDOM);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(generator.generateKeyPair().getPublic().getEncoded());
            StringBuilder s = new StringBuilder();
            for (byte b : digest) s.append(s.length() == 0 ? "" : ":").append(String.format("%02X", b));
            return s.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
