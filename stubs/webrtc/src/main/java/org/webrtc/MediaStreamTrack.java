// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

/** A track held in Java: id, kind, enabled flag and disposal. */
public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    public enum State { LIVE, ENDED }

    private final String id;
    private final String kind;
    private volatile boolean enabled = true;
    private volatile boolean disposed;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() { check(); return id; }

    public String kind() { check(); return kind; }

    public boolean enabled() { check(); return enabled; }

    public boolean setEnabled(boolean enable) { check(); enabled = enable; return true; }

    public State state() { check(); return State.LIVE; }

    public void dispose() { check(); disposed = true; }

    public boolean isDisposed() { return disposed; }

    private void check() {
        if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
    }
}
