// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

public class MediaSource {
    volatile boolean disposed;

    MediaSource() {}

    public void dispose() { disposed = true; }
}
