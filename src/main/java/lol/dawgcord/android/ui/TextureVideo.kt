/*
 * Draws WebRTC video frames into a TextureView through an EglRenderer set up in init with the
 * given EGL context. onFrame forwards each frame to the renderer and posts size changes to onSize
 * on the main thread. The renderer's EGL surface is created when the SurfaceTexture becomes
 * available and released before that texture is destroyed, while release() frees the renderer
 * itself.
 */
package lol.dawgcord.android.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.TextureView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.GlRectDrawer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

internal class TextureVideo(
    context: Context,
    egl: EglBase.Context,
    private val onSize: (Int, Int) -> Unit,
) : TextureView(context), TextureView.SurfaceTextureListener, VideoSink {
    private val renderer = EglRenderer("stream")
    private val main = Handler(Looper.getMainLooper())
    /**
     * The last rotated size seen starts at 0, so the first frame with a nonzero size triggers
     * onSize.
     */
    private var lastW = 0
    private var lastH = 0

    init {
        renderer.init(egl, EglBase.CONFIG_PLAIN, GlRectDrawer())
        surfaceTextureListener = this
        isOpaque = false
    }

    // producer thread: rotation-aware dims, only signal (don't touch the view) when they change.
    override fun onFrame(frame: VideoFrame) {
        val w = frame.rotatedWidth
        val h = frame.rotatedHeight
        if (w != lastW || h != lastH) {
            lastW = w; lastH = h
            main.post { onSize(w, h) }
        }
        renderer.onFrame(frame)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        renderer.createEglSurface(surface)
    }

    // Wait (up to 500 ms) until the EGL surface is released before returning true,
    // which lets the SurfaceTexture be released.
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        val released = CountDownLatch(1)
        renderer.releaseEglSurface { released.countDown() }
        // True is still returned if the wait times out or is interrupted.
        try { released.await(500, TimeUnit.MILLISECONDS) } catch (_: Throwable) {}
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * runCatching swallows any exception thrown while releasing the renderer.
     */
    fun release() = runCatching { renderer.release() }
}
