// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    /** Playout volume of a remote track, 0..10 (1 = unchanged). */
    volatile double volume = 1;

    AudioTrack(String id) { super(id, AUDIO_TRACK_KIND); }

    public void setVolume(double volume) {
        if (isDisposed()) throw new IllegalStateException("AudioTrack has been disposed.");
        this.volume = volume;
    }
}
