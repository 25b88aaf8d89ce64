// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RtpTransceiver {
    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;
        final List<String> streamIds;

        public RtpTransceiverInit() { this(RtpTransceiverDirection.SEND_RECV); }

        public RtpTransceiverInit(RtpTransceiverDirection direction) { this(direction, Collections.emptyList()); }

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
            this.streamIds = new ArrayList<>(streamIds);
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    private volatile RtpTransceiverDirection direction;
    /** Set once a local description carrying this transceiver's m-line is applied. */
    volatile String mid;
    /** The mid written into offers before that. */
    String offeredMid;
    /**
     * Set here only when an applied answer gives the m-line port 0; the public class can also be
     * stopped directly through its stop methods.
     */
    volatile boolean stopped;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track, RtpTransceiverInit init) {
        this.mediaType = mediaType;
        boolean audio = mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        String id = UUID.randomUUID().toString();
        sender = new RtpSender(audio ? MediaStreamTrack.AUDIO_TRACK_KIND : MediaStreamTrack.VIDEO_TRACK_KIND, track, init.streamIds);
        receiver = new RtpReceiver(audio ? new AudioTrack(id) : new VideoTrack(id));
        direction = init.direction;
    }

    public MediaStreamTrack.MediaType getMediaType() { return mediaType; }

    public String getMid() { return mid; }

    public RtpSender getSender() { return sender; }

    public RtpReceiver getReceiver() { return receiver; }

    public boolean isStopped() { return stopped; }

    public RtpTransceiverDirection getDirection() { return stopped ? RtpTransceiverDirection.STOPPED : direction; }

    public boolean setDirection(RtpTransceiverDirection direction) {
        if (stopped || direction == RtpTransceiverDirection.STOPPED) return false;
        this.direction = direction;
        return true;
    }
}
