package org.webrtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks an H264 encoder: the stock hardware factory first, then any
 * MediaCodec H264 encoder (hardware-accelerated preferred), and finally the
 * software factory.
 *
 * H264 is advertised whenever any MediaCodec H264 encoder with a usable color
 * format exists, ahead of the codecs the stock factories report.
 */
public class DawgcordVideoEncoderFactory implements VideoEncoderFactory {
    private static final String TAG = "DawgcordEncoders";
    // Key frame interval in seconds for encoders built by this factory.
    private static final int KEY_FRAME_INTERVAL_S = 3600;

    private final HardwareVideoEncoderFactory hardware;
    private final SoftwareVideoEncoderFactory software;
    private final EglBase14.Context sharedContext;

    public DawgcordVideoEncoderFactory(EglBase.Context sharedContext) {
        hardware = new HardwareVideoEncoderFactory(sharedContext, true, /* enableH264HighProfile= */ false);
        software = new SoftwareVideoEncoderFactory();
        // Only an EGL14 context can be shared with the encoder; otherwise none.
        this.sharedContext = sharedContext instanceof EglBase14.Context
                ? (EglBase14.Context) sharedContext
                : null;
    }

    private static MediaCodecInfo findH264Encoder(boolean hardwareAccelerated) {
        final int codecCount;
        try {
            // If the codec list cannot be read, this is treated as no H264 encoder at all.
            codecCount = MediaCodecList.getCodecCount();
        } catch (RuntimeException e) {
            return null;
        }
        for (int i = 0; i < codecCount; i++) {
            final MediaCodecInfo info;
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch (RuntimeException e) {
                continue; // skip entries that cannot be read
            }
            if (info == null || !info.isEncoder()
                    || !MediaCodecUtils.codecSupportsType(info, VideoCodecMimeType.H264)) {
                continue;
            }
            // A codec counts as hardware only if it is accelerated and not software-only, so each
            // pass returns encoders of just one kind.
            final boolean isHardware = MediaCodecUtils.isHardwareAccelerated(info)
                    && !MediaCodecUtils.isSoftwareOnly(info);
            if (isHardware != hardwareAccelerated) {
                continue;
            }
            try {
                final MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(VideoCodecMimeType.H264.mimeType());
                // Only encoders with a byte-buffer color format are accepted; one offering texture
                // input alone is skipped.
                if (MediaCodecUtils.selectColorFormat(MediaCodecUtils.ENCODER_COLOR_FORMATS, caps) != null) {
                    return info;
                }
            } catch (RuntimeException ignored) {}
        }
        return null;
    }

    private static MediaCodecInfo anyH264Encoder() {
        // Scans the codec list up to twice: hardware first, then software.
        MediaCodecInfo hw = findH264Encoder(true);
        return hw != null ? hw : findH264Encoder(false);
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo info) {
        if ("H264".equalsIgnoreCase(info.getName())) {
            // Stock hardware path first.
            VideoEncoder stock = null;
            try {
                stock = hardware.createEncoder(info);
            } catch (RuntimeException e) {
                // Treat a throwing stock factory like "no stock codec" and
                // fall through to the encoder search below.
                Logging.w(TAG, "Stock H264 encoder failed: " + e.getMessage());
            }
            if (stock != null) {
                return stock;
            }
            // Any other MediaCodec H264 encoder, hardware-accelerated first.
            MediaCodecInfo alt = anyH264Encoder();
            if (alt != null) {
                final String mime = VideoCodecMimeType.H264.mimeType();
                // tex may be null when the codec has no texture format; cpu is non-null, because
                // the search only accepts codecs with a byte-buffer format.
                final Integer tex = MediaCodecUtils.selectColorFormat(
                        MediaCodecUtils.TEXTURE_COLOR_FORMATS, alt.getCapabilitiesForType(mime));
                final Integer cpu = MediaCodecUtils.selectColorFormat(
                        MediaCodecUtils.ENCODER_COLOR_FORMATS, alt.getCapabilitiesForType(mime));
                Logging.d(TAG, "Using " + alt.getName() + " for H264");
                return new HardwareVideoEncoder(
                        new MediaCodecWrapperFactoryImpl(),
                        alt.getName(),
                        VideoCodecMimeType.H264,
                        tex,
                        cpu,
                        info.params,
                        KEY_FRAME_INTERVAL_S,
                        0,
                        new BaseBitrateAdjuster(),
                        sharedContext);
            }
            // Reached when the stock factory gives nothing and no MediaCodec H264 encoder
            // qualifies.
            return software.createEncoder(info);
        }
        // Other codecs: stock hardware factory, then software.
        VideoEncoder delegated = hardware.createEncoder(info);
        return delegated != null ? delegated : software.createEncoder(info);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // Insertion order is kept, so H264 stays first, and putIfAbsent keeps the first entry for
        // a key, so the stock H264 entry is dropped when its key matches.
        Map<String, VideoCodecInfo> codecs = new LinkedHashMap<>();
        // Advertise H264 first whenever any MediaCodec H264 encoder is usable.
        if (anyH264Encoder() != null) {
            VideoCodecInfo h264 = new VideoCodecInfo(
                    "H264",
                    MediaCodecUtils.getCodecProperties(VideoCodecMimeType.H264, /* highProfile= */ false),
                    new ArrayList<>());
            codecs.put(key(h264), h264);
        }
        for (VideoCodecInfo info : hardware.getSupportedCodecs()) {
            codecs.putIfAbsent(key(info), info);
        }
        for (VideoCodecInfo info : software.getSupportedCodecs()) {
            codecs.putIfAbsent(key(info), info);
        }
        return new ArrayList<>(codecs.values()).toArray(new VideoCodecInfo[0]);
    }

    // Dedupe key: upper-cased codec name plus its parameters.
    private static String key(VideoCodecInfo info) {
        // Names differing only in case, such as "h264" and "H264", merge when their parameters are
        // equal.
        return info.getName().toUpperCase() + info.params.toString();
    }
}
