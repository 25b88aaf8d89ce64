// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

import java.util.UUID;

/** The receiving half of a transceiver; its track exists from the start, as in the real library. */
public class RtpReceiver {
    private final String id = UUID.randomUUID().toString();
    private final MediaStreamTrack track;
    volatile FrameDecryptor frameDecryptor;

    RtpReceiver(MediaStreamTrack track) { this.track = track; }

    public MediaStreamTrack track() { return track; }

    public String id() { return id; }

    public void setFrameDecryptor(FrameDecryptor frameDecryptor) { this.frameDecryptor = frameDecryptor; }

    public void dispose() { track.dispose(); }
}
