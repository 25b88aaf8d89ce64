package lol.dawgcord.android.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** Drives inline playback by attaching a [MediaPlayer] to a [TextureView] surface. */
class InlineVideoSurfaceListener(
    private val players: Array<MediaPlayer?>,
    private val uri: Uri,
    private val ctx: Context,
    private val source: String,
    private val position: IntArray,
    private val muted: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val progress: MutableFloatState,
    private val started: MutableState<Boolean>,
) : TextureView.SurfaceTextureListener {
    private var surface: Surface? = null

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
        try {
            val p = MediaPlayer()
            players[0] = p
            // Remote sources are opened with the media headers; everything else as a plain URI.
            if (uri.scheme == "http" || uri.scheme == "https") p.setDataSource(ctx, uri, mediaHeaders(source))
            else p.setDataSource(ctx, uri)
            try { surface?.release() } catch (_: Throwable) {}
            surface = Surface(st).also { p.setSurface(it) }
            p.setOnPreparedListener {
                val v = if (!muted.value) 1f else 0f
                it.setVolume(if (muted.value) 0f else 1f, v)
                if (position[0] > 0) it.seekTo(position[0])
                it.start()
                playing.value = true
            }
            p.setOnCompletionListener {
                playing.value = false
                progress.floatValue = 1f
                position[0] = 0
            }
            // A bad/undecodable source must never take the app down — fail to "not playing".
            p.setOnErrorListener { _, _, _ ->
                playing.value = false
                true
            }
            p.prepareAsync()
        } catch (_: Throwable) {
            // Setup failures are swallowed. Never throw.
        }
    }
    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {}
    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        try { players[0]?.currentPosition?.let { position[0] = it } } catch (_: Throwable) {}
        try { players[0]?.release() } catch (_: Throwable) {}
        players[0] = null
        try { surface?.release() } catch (_: Throwable) {}
        surface = null
        playing.value = false
        started.value = false
        return true
    }
}
