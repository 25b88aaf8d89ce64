// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

public class AudioSource extends MediaSource {
    /** The processing constraints it was made with (echo cancellation, noise suppression, gain). */
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) { this.constraints = constraints; }
}
