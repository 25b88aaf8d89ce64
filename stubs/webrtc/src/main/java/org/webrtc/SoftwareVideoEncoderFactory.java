// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

/** The software encoders (libvpx, libaom) live in the native library, so none is offered here. */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        Logging.w("SoftwareVideoEncoderFactory", "Trying to create encoder for unsupported format. " + info);
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() { return new VideoCodecInfo[0]; }
}
