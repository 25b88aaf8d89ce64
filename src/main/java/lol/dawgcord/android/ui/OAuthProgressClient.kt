package lol.dawgcord.android.ui

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableFloatState

// Maps the page's load progress onto the loading bar.
internal class OAuthProgressClient(
    private val progress: MutableFloatState,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Maps progress from 0..100 to 0f..1f, e.g. 45 gives 0.45.
        progress.floatValue = newProgress / 100f
    }
}
