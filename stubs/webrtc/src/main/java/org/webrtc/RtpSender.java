// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

/** The sending half of a transceiver: its track, stream ids and SSRCs (plus an RTX SSRC for video). */
public class RtpSender {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String id = UUID.randomUUID().toString();
    private final String kind;
    final List<String> streamIds;
    final long ssrc = ssrc();
    final long rtxSsrc = ssrc();
    private volatile MediaStreamTrack track;
    private boolean ownsTrack;
    volatile FrameEncryptor frameEncryptor;

    RtpSender(String kind, MediaStreamTrack track, List<String> streamIds) {
        this.kind = kind;
        this.track = track;
        this.streamIds = streamIds;
    }

    private static long ssrc() { return 1 + (RANDOM.nextInt() & 0xffffffffL) % 0xfffffffeL; }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        if (track != null && !kind.equals(track.kind())) return false;
        if (this.track != null && ownsTrack) this.track.dispose();
        this.track = track;
        ownsTrack = takeOwnership;
        return true;
    }

    public MediaStreamTrack track() { return track; }

    public String id() { return id; }

    public void setFrameEncryptor(FrameEncryptor frameEncryptor) { this.frameEncryptor = frameEncryptor; }

    public void dispose() {
        if (track != null && ownsTrack) track.dispose();
    }
}
