/*
 * Builds a no-argument action that opens one URL through the given URI handler.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.platform.UriHandler

class MessageResults6OpenUri(private val rowScope: RowScope, private val uri: UriHandler, private val url: String) : () -> Unit {
    /**
     * Any exception from opening the URL is swallowed, so a failed open does nothing.
     */
    override fun invoke(): Unit = runCatching { uri.openUri(url) }.getOrDefault(Unit)
}
