/*
 * Shows a WebRTC video track on a GPU texture view that can be pinched to zoom and dragged to pan.
 * Video size, scale and offset are remembered per track, so a new track starts unzoomed. The
 * view's frame-size callback fills in the video size, which sets the view's aspect-fitted size.
 * Two gesture handlers share scale and offset: one acts on multi-pointer events, the other on
 * single-pointer drags while zoomed. Once the view exists, an effect attaches it to the track as a
 * sink and detaches it when the track or view changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import lol.dawgcord.android.DawgcordApp
import org.webrtc.VideoTrack

// ---------------------------------------------------------------------------
// GPU video surface with pinch-zoom and drag-pan
// ---------------------------------------------------------------------------

/**
 * Renders a [VideoTrack] using a GPU-backed [TextureVideo] with pinch-to-zoom
 * and drag-to-pan gestures.
 */
@Composable
fun ZoomableStream(
    track: VideoTrack,
    modifier: Modifier = Modifier,
    onFirstFrame: () -> Unit = {},
) {
    // Without the app's EGL context nothing is composed, so no view is made and no sink is added.
    val eglCtx = DawgcordApp.instance.voice.eglContext ?: return

    var videoW by remember(track) { mutableStateOf(0) }
    var videoH by remember(track) { mutableStateOf(0) }
    var scale  by remember(track) { mutableFloatStateOf(1f) }
    var offset by remember(track) { mutableStateOf(Offset.Zero) }
    // Not keyed to the track: the factory sets it when it builds a view, and the new value reruns
    // the sink effect below.
    var video  by remember { mutableStateOf<TextureVideo?>(null) }

    BoxWithConstraints(modifier = modifier.clipToBounds(), contentAlignment = Alignment.Center) {
        val density = LocalDensity.current
        val bW = constraints.maxWidth.toFloat()
        val bH = constraints.maxHeight.toFloat()

        // Fit the video into the box while keeping its aspect ratio.
        val (dW, dH) = if (videoW > 0 && videoH > 0 && bW > 0 && bH > 0) {
            // Example: a 1920x1080 video in a 1000x1000 box gives vR ≈ 1.78. The box ratio of 1 is
            // not greater, so the size is 1000 by about 562.5. Until a frame size is known, the
            // view fills the box.
            val vR = videoW.toFloat() / videoH
            if (bW / bH > vR) vR * bH to bH else bW to bW / vR
        } else bW to bH

        // Keeps the scaled video from being panned past the box edges.
        fun clamp(o: Offset, s: Float): Offset {
            // The layer scales about its centre, so half the overflow may be shown on each side.
            // For example, dW 1000, s 2 and bW 1000 give mx 500. When the scaled video fits in the
            // box, the range is zero and the offset is pinned to the centre.
            val mx = ((dW * s - bW) / 2f).coerceAtLeast(0f)
            val my = ((dH * s - bH) / 2f).coerceAtLeast(0f)
            return Offset(o.x.coerceIn(-mx, mx), o.y.coerceIn(-my, my))
        }

        val gestureModifier = Modifier.fillMaxSize()
            // Two-finger pinch zoom together with pan.
            .pointerInput(track) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val event = awaitPointerEvent()
                        if (event.changes.size > 1) {
                            // Zoom is floored at 1, so the video never shrinks below its fitted
                            // size. The pan is clamped against the new scale before that scale is
                            // stored.
                            val newScale = (scale * event.calculateZoom()).coerceAtLeast(1f)
                            offset = clamp(offset + event.calculatePan(), newScale)
                            scale = newScale
                            event.changes.forEach { it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                }
            }
            // Single-finger pan while zoomed in.
            .pointerInput(track) {
                awaitEachGesture {
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val event = awaitPointerEvent()
                        val change = event.changes.singleOrNull()
                        // This handler needs exactly one pointer and a zoom above 1. At scale 1, a
                        // drag is left unconsumed for other handlers.
                        if (change != null && scale > 1f && !change.isConsumed) {
                            offset = clamp(offset + change.positionChange(), scale)
                            change.consume()
                        }
                    } while (event.changes.any { it.pressed })
                }
            }

        Box(modifier = gestureModifier, contentAlignment = Alignment.Center) {
            // A new track gets a view of its own: the sizes it reports reach this track's states,
            // and its first frame reports a size even when the old stream had the same one.
            key(track) {
                // A videoW of 0 means this track has reported no frame yet. So onFirstFrame runs
                // once per track, and later frames only update the size.
                AndroidView(
                    factory = { ctx ->
                        TextureVideo(ctx, eglCtx) { w, h ->
                            if (videoW == 0) onFirstFrame()
                            videoW = w; videoH = h
                        }.also { video = it }
                    },
                    modifier = Modifier
                        .size(width = with(density) { dW.toDp() }, height = with(density) { dH.toDp() })
                        .graphicsLayer {
                            // The graphics layer leaves the layout size at dW by dH, and the outer
                            // clip hides any overflow.
                            scaleX = scale; scaleY = scale
                            translationX = offset.x; translationY = offset.y
                        },
                    onRelease = { it.release() },
                )
            }
        }
    }

    // The view is read once, so the effect key and its closures use the same instance.
    val v = video
    DisposableEffect(track, v) {
        // runCatching swallows any failure to add or remove the sink. Dispose removes the view
        // from the same track it was added to.
        v?.let { runCatching { track.addSink(it) } }
        onDispose { v?.let { runCatching { track.removeSink(it) } } }
    }
}
