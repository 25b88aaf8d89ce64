package lol.dawgcord.android.ui

import android.graphics.Bitmap
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Creates and starts a decoder for [mime] with flexible YUV 420 output,
 * preferring the platform's own software decoders.
 */
private fun decoder(mime: String, width: Int, height: Int): MediaCodec {
    val format = MediaFormat.createVideoFormat(mime, width, height)
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
    val software = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        .codecInfos
        .filter { info -> !info.isEncoder && info.supportedTypes.any { it.equals(mime, true) } }
    // Prefers the platform's software decoders by name prefix. If none is listed or creating it
    // fails, falls back to whatever decoder the system picks for the type.
    val name = software.firstOrNull { info -> info.name.startsWith("c2.android.") || info.name.startsWith("OMX.google.") }?.name
    val codec = name?.let { runCatching { MediaCodec.createByCodecName(it) }.getOrNull() }
        ?: MediaCodec.createDecoderByType(mime)
    return try {
        // With no surface, the output stays in buffers, which getOutputImage needs later to read
        // the YUV planes.
        codec.configure(format, null, null, 0)
        codec.start()
        codec
    } catch (error: Throwable) {
        codec.release()
        throw error
    }
}

private suspend fun play(video: WebmVideo, outW: Int, outH: Int, show: (Bitmap) -> Unit) {
    val frames = video.frames

    val codec = decoder(video.mime, video.width, video.height)
    val alphaCodec = if (frames.any { it.alpha != null }) {
        runCatching { decoder(video.mime, video.width, video.height) }.getOrElse {
            codec.release()
            throw it
        }
    } else null
    // Three bitmaps rotate around, so the one on screen is never the one being painted over.
    val bitmaps = Array(3) { Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888) }
    val argb = IntArray(outW * outH)
    val info = MediaCodec.BufferInfo()

    // The two decoders' outputs are matched by presentation timestamp, which each decoder hands back with its buffer.
    val alphaPending = HashSet<Long>()           // transparency frames fed but not matched yet
    val colorOut = ArrayDeque<Pair<Long, Int>>() // pts, buffer index, in decoder output order
    val alphaOut = HashMap<Long, Int>()          // pts → buffer index
    val count = frames.size.toLong()
    // An empty frame list throws here, before either decoder runs.
    val basePts = frames.first().ptsUs
    // Timestamp of the n-th fed frame: counted from the first frame, one loop length further on each pass.
    fun ptsOf(index: Long): Long = frames[(index % count).toInt()].ptsUs - basePts + (index / count) * video.loopUs
    var released = 0L                            // fed colour frames already shown or dropped
    val inflightPts = ArrayDeque<Long>()         // timestamps fed to the colour decoder, not yet shown or dropped

    var fedColor = 0L
    var fedAlpha = 0L
    var rotation = 0
    var baseNano = -1L
    var freezeSince = -1L

    try {
        while (true) {
            coroutineContext.ensureActive()

            // Feed the colour decoder, at most six frames ahead of what has been shown or dropped.
            while (fedColor - released < 6) {
                val buf = codec.dequeueInputBuffer(0)
                if (buf < 0) break
                val frame = frames[(fedColor % count).toInt()]
                val input = codec.getInputBuffer(buf) ?: break
                input.clear()
                input.put(frame.data)
                val pts = ptsOf(fedColor)
                codec.queueInputBuffer(buf, 0, frame.data.size, pts, 0)
                inflightPts.addLast(pts)
                fedColor++
            }

            // Feed the transparency decoder up to the colour decoder, each frame with the timestamp of its colour frame.
            if (alphaCodec != null) {
                while (fedAlpha < fedColor) {
                    val alpha = frames[(fedAlpha % count).toInt()].alpha
                    // Frames without transparency never enter alphaPending, so their colour frame
                    // is shown without waiting.
                    if (alpha == null) {
                        fedAlpha++
                        continue
                    }
                    val buf = alphaCodec.dequeueInputBuffer(0)
                    if (buf < 0) break
                    val input = alphaCodec.getInputBuffer(buf) ?: break
                    input.clear()
                    input.put(alpha)
                    val pts = ptsOf(fedAlpha)
                    alphaCodec.queueInputBuffer(buf, 0, alpha.size, pts, 0)
                    alphaPending += pts
                    fedAlpha++
                }
            }

            var drained = false

            // Collect the output buffer indices of both decoders; the images stay in the decoders until they are used.
            while (true) {
                // Waits up to 2 ms per call. Negative results other than INFO_TRY_AGAIN_LATER
                // (such as a format change) just ask again.
                val out = codec.dequeueOutputBuffer(info, 2_000)
                if (out >= 0) {
                    colorOut.addLast(info.presentationTimeUs to out)
                    drained = true
                } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER) break
            }
            if (alphaCodec != null) {
                while (true) {
                    val out = alphaCodec.dequeueOutputBuffer(info, 2_000)
                    if (out >= 0) {
                        alphaOut[info.presentationTimeUs] = out
                        drained = true
                    } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER) break
                }
            }

            // Go through the colour layer in order.
            val head = colorOut.firstOrNull()
            if (head == null) {
                // Sleeps only when neither decoder produced anything, so the loop does not spin
                // while a decoder is busy.
                if (!drained) delay(4)
                continue
            }
            val (oldPts, oldBuf) = head

            if (alphaCodec != null && oldPts in alphaPending && alphaOut[oldPts] == null) {
                // The matching transparency frame is not out yet: wait for it, but drop the colour frame
                // once it has waited more than 300 ms.
                if (freezeSince < 0) freezeSince = System.nanoTime()
                if (System.nanoTime() - freezeSince > 300_000_000L) {
                    colorOut.removeFirst()
                    codec.releaseOutputBuffer(oldBuf, false)
                    alphaPending -= oldPts
                    // Counts every fed timestamp up to this one, including frames the decoder
                    // never returned, so the six-frame feed window keeps moving.
                    passed(inflightPts, oldPts).also { released += it }
                    freezeSince = -1L
                    continue
                }
                if (!drained) delay(4)
                continue
            }

            // The colour layer is held, the transparency layer is there (or does not exist). One image is made from both buffers.
            colorOut.removeFirst()
            val newBuf = alphaOut.remove(oldPts)
            alphaPending -= oldPts
            // Transparency frames older than this one can no longer be matched; release them.
            val strays = alphaOut.entries.filter { it.key < oldPts }
            strays.forEach { (stalePts, buf) ->
                alphaCodec?.releaseOutputBuffer(buf, false)
                alphaOut.remove(stalePts)
                alphaPending -= stalePts
            }

            val bitmap = bitmaps[rotation]
            val ok = runCatching {
                // Returns false instead of throwing so both buffers are still released below
                // before the failure is raised.
                val image = codec.getOutputImage(oldBuf) ?: return@runCatching false
                val alpha = if (newBuf != null && alphaCodec != null) alphaCodec.getOutputImage(newBuf) else null
                compose(image, alpha, argb, outW, outH)
                bitmap.setPixels(argb, 0, outW, 0, 0, outW, outH)
                true
            }.getOrDefault(false)

            codec.releaseOutputBuffer(oldBuf, false)
            if (newBuf != null && alphaCodec != null) alphaCodec.releaseOutputBuffer(newBuf, false)
            if (!ok) throw IllegalStateException("No picture from the decoder")

            // Anchor the clock to this frame at the start and whenever playback falls more than 250 ms behind.
            val now = System.nanoTime()
            // Example: at oldPts 40000 µs the frame is due at baseNano + 40,000,000 ns. Being more
            // than 250 ms past that moves the anchor so this frame is due now.
            if (baseNano < 0 || now - (baseNano + 1_000L * oldPts) > 250_000_000L) {
                baseNano = now - 1_000L * oldPts
            }
            // Nanoseconds become whole milliseconds, so a wait under 1 ms is skipped.
            val waitMillis = (baseNano + 1_000L * oldPts - now) / 1_000_000L
            freezeSince = -1L
            if (waitMillis > 0) delay(waitMillis)

            show(bitmap)
            passed(inflightPts, oldPts).also { released += it }
            rotation = (rotation + 1) % bitmaps.size
        }
    } finally {
        // stop() can throw when a decoder is already in an error state; release() still runs.
        runCatching { codec.stop() }
        codec.release()
        if (alphaCodec != null) {
            runCatching { alphaCodec.stop() }
            alphaCodec.release()
        }
    }
}

/** Drops the fed timestamps up to [pts] and returns how many were dropped. */
private fun passed(inflightPts: ArrayDeque<Long>, pts: Long): Int {
    var dropped = 0
    // Relies on timestamps being fed in rising order, so everything at or before pts sits at the
    // front.
    while (inflightPts.isNotEmpty() && inflightPts.first() <= pts) {
        inflightPts.removeFirst()
        dropped++
    }
    return dropped
}

/** Scales the colour image to outW x outH ARGB pixels: RGB comes from the colour image's YUV planes
 * and each pixel's alpha from the first plane of the transparency image */
private fun compose(img: Image, aImg: Image?, out: IntArray, outW: Int, outH: Int) {
    val cr = img.cropRect
    val w = cr.width().coerceAtLeast(1)
    val h = cr.height().coerceAtLeast(1)
    val yP = img.planes[0]; val uP = img.planes[1]; val vP = img.planes[2]
    val yBuf = yP.buffer; val uBuf = uP.buffer; val vBuf = vP.buffer
    val yRow = yP.rowStride; val yPix = yP.pixelStride
    val uRow = uP.rowStride; val uPix = uP.pixelStride
    val vRow = vP.rowStride; val vPix = vP.pixelStride

    val aP = aImg?.planes?.get(0)
    val aBuf = aP?.buffer
    val aRow = aP?.rowStride ?: 0
    val aPix = aP?.pixelStride ?: 1
    val aCrop = aImg?.cropRect
    val aw = aCrop?.width()?.coerceAtLeast(1) ?: 1
    val ah = aCrop?.height()?.coerceAtLeast(1) ?: 1

    var i = 0
    for (py in 0 until outH) {
        // Nearest-neighbour sampling. Example: crop height 100 and outH 50 make row py = 3 read
        // source row top + 6.
        val sy = cr.top + py * h / outH
        val ay = if (aCrop != null) aCrop.top + py * ah / outH else 0
        for (px in 0 until outW) {
            val sx = cr.left + px * w / outW
            val a = if (aBuf != null && aCrop != null) {
                val ax = aCrop.left + px * aw / outW
                // Only the first plane of the transparency image is used as the alpha value.
                aBuf.get(ay * aRow + ax * aPix).toInt() and 0xFF
            } else 255
            // Fully transparent pixels skip the colour conversion.
            if (a == 0) {
                out[i++] = 0
                continue
            }
            // Limited-range BT.601 to RGB in fixed point scaled by 256. Example: Y 235, U = V =
            // 128 gives cY = 65262, so r = (65262 + 128) >> 8 = 255.
            val y = (yBuf.get(sy * yRow + sx * yPix).toInt() and 0xFF) - 16
            // Chroma planes are half resolution in both directions, hence the shift by one.
            val u = (uBuf.get((sy shr 1) * uRow + (sx shr 1) * uPix).toInt() and 0xFF) - 128
            val v = (vBuf.get((sy shr 1) * vRow + (sx shr 1) * vPix).toInt() and 0xFF) - 128
            val cY = 298 * y
            val r = ((cY + 409 * v + 128) shr 8).coerceIn(0, 255)
            val g = ((cY - 100 * u - 208 * v + 128) shr 8).coerceIn(0, 255)
            val b = ((cY + 516 * u + 128) shr 8).coerceIn(0, 255)
            out[i++] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
    }
}

/**
 * Plays a nameplate WebM in a loop with its transparency, scaled to fit and drawn while the
 * lifecycle is at least started.
 */
@Composable
fun AlphaWebmVideo(
    url: String,
    modifier: Modifier,
    /** called with true once the first frame is shown and with false if playback fails. */
    onPlaying: (Boolean) -> Unit,
) {
    val video = produceState<WebmVideo?>(initialValue = null, url) { value = WebmCache.load(url) }
    val frame = remember(url) { mutableStateOf<Bitmap?>(null) }
    val played = remember(url) { mutableIntStateOf(0) }
    val box = remember { mutableStateOf(IntSize.Zero) }
    val owner = LocalLifecycleOwner.current.lifecycle

    val loaded = video.value
    // Playback waits until the canvas has a measured size.
    if (loaded != null && box.value.height > 0) {
        LaunchedEffect(loaded, box.value) {
            // Decode at the size it is drawn, never above the video's own size.
            val scale = min(
                box.value.width.toFloat() / loaded.width,
                min(box.value.height.toFloat() / loaded.height, 1f),
            )
            val outW = (loaded.width * scale).toInt().coerceAtLeast(1)
            val outH = (loaded.height * scale).toInt().coerceAtLeast(1)
            val main = Handler(Looper.getMainLooper())

            try {
                // Dropping below STARTED cancels play, whose finally releases both decoders.
                // Returning to STARTED restarts from the first frame.
                owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    withContext(Dispatchers.Default) {
                        play(loaded, outW, outH) { bitmap ->
                            main.post {
                                frame.value = bitmap
                                played.intValue++
                                if (played.intValue == 1) onPlaying(true)
                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so leaving the screen or stopping is not reported as a
                // failed playback.
                throw e
            } catch (e: Throwable) {
                // On failure, clear the frame and report that nothing is playing.
                Log.w("Nameplate", "Can't play the nameplate video: ${e.message}")
                main.post {
                    frame.value = null
                    onPlaying(false)
                }
            }
        }
    }

    Canvas(modifier.onSizeChanged { box.value = it }) {
        // Read so that every new frame redraws.
        played.intValue
        val bitmap = frame.value ?: return@Canvas
        // Fit scale: the smaller ratio keeps the whole bitmap inside the canvas.
        val u = min(size.width / bitmap.width, size.height / bitmap.height)
        val w = (bitmap.width * u).toInt()
        val h = (bitmap.height * u).toInt()
        drawImage(
            image = bitmap.asImageBitmap(),
            dstOffset = IntOffset(((size.width - w) / 2f).toInt(), ((size.height - h) / 2f).toInt()),
            dstSize = IntSize(w, h),
            filterQuality = FilterQuality.Medium,
        )
    }
}
