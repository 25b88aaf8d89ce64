/*
 * Detaches the renderer from its track when the effect is disposed. A null renderer is skipped,
 * and any exception from removeSink is swallowed.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.DisposableEffectScope
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

private fun DisposableEffectScope.VideoViewDisposable(track: VideoTrack, renderer: SurfaceViewRenderer?) =
    onDispose {
        if (renderer != null) {
            runCatching { track.removeSink(renderer) }
        }
    }
