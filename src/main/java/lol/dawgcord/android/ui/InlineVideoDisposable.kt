package lol.dawgcord.android.ui

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

class InlineVideoDisposable(
    private val players: Array<MediaPlayer?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A release failure must never crash the app.
        try { players[0]?.release() } catch (_: Throwable) {}
        players[0] = null
    }
}
