// Stand-in for the native WebRTC library (libjingle_peerconnection_so), used on the run and test class path only.
package org.webrtc;

/** The software decoders (libvpx, dav1d) live in the native library, so none is offered here. */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        Logging.w("SoftwareVideoDecoderFactory", "Trying to create decoder for unsupported format. " + info);
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() { return new VideoCodecInfo[0]; }
}
