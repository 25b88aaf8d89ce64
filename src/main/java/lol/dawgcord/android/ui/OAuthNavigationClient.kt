/*
 * Reports the current page host and a blocked flag back to Compose through shared state. Both the
 * override hook and onPageStarted consult `take`, so a URL is caught whether it arrives as a
 * navigation request or a load already begun.
 */
package lol.dawgcord.android.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

// Steers the WebView: URLs that `take` consumes stop here, other
// non-http schemes go to their own apps, and a failed main-frame load
// marks the page as blocked.
internal class OAuthNavigationClient(
    private val take: (Uri) -> Boolean,
    private val ctx: Context,
    private val host: MutableState<String?>,
    private val blocked: MutableState<Boolean>,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        if (take(url)) {
            return true
        }
        if (url.scheme != "http" && url.scheme != "https") {
            // Returning true cancels the WebView load; if no app handles the scheme, startActivity
            // throws, runCatching swallows it, and the load stays cancelled.
            runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, url)) }
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView, pageUrl: String?, favicon: Bitmap?) {
        pageUrl?.let {
            // Keeps the previous host when the URL has none, e.g. about:blank.
            host.value = Uri.parse(it).host ?: host.value
            if (take(Uri.parse(it))) view.stopLoading()
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            blocked.value = true
        }
    }
}
