package lol.dawgcord.android

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Full-screen player for an embed's player page (the URLs EmbedPlayers recognises are web players,
 * not media files), shown in a WebView. Upright videos keep the phone upright, others turn it sideways.
 */
class VideoPlayerActivity : Activity() {
    private var web: WebView? = null
    private var custom: View? = null
    private var hide: WebChromeClient.CustomViewCallback? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL) ?: return finish()
        requestedOrientation = if (intent.getBooleanExtra(EXTRA_UPRIGHT, false))
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val view = WebView(this).apply {
            setBackgroundColor(Color.BLACK)
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            webChromeClient = object : WebChromeClient() {
                // The page's own full-screen button hands over its video view.
                override fun onShowCustomView(v: View, callback: CustomViewCallback) {
                    custom = v; hide = callback; root.addView(v, FrameLayout.LayoutParams(MATCH, MATCH))
                }
                override fun onHideCustomView() {
                    custom?.let(root::removeView); custom = null; hide = null
                }
            }
        }
        root.addView(view, FrameLayout.LayoutParams(MATCH, MATCH))
        setContentView(root)
        web = view
        if (savedInstanceState?.let(view::restoreState) == null) view.loadUrl(url)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        web?.saveState(outState)
    }

    override fun onPause() { super.onPause(); web?.onPause() }
    override fun onResume() { super.onResume(); web?.onResume() }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back leaves the page's full-screen view first, then the player.
        hide?.onCustomViewHidden() ?: super.onBackPressed()
    }

    override fun onDestroy() {
        web?.let { (it.parent as? ViewGroup)?.removeView(it); it.destroy() }
        web = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_UPRIGHT = "upright"
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT

        fun open(context: Context, url: String, upright: Boolean) {
            val intent = Intent(context, VideoPlayerActivity::class.java)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_UPRIGHT, upright)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
