package lol.dawgcord.android.ui

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** JS -> Kotlin bridge for the token solved callback. @JavascriptInterface
 *  calls arrive on a WebView thread; hop to main before invoking the callback. */
internal class CapBridge(val onSolved: (String) -> Unit) {
    private val main = Handler(Looper.getMainLooper())
    /**
     * Posting makes onSolved run later; the JS call returns before it does.
     */
    @JavascriptInterface fun solved(token: String) { main.post { onSolved(token) } }
}
