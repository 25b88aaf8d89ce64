/*
 * Turns a per-channel content type function into one taking a list index, reading items at that
 * index.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

private class ItemContentTypeSelector(private val contentType: (Channel) -> Any?, private val items: List<Channel>) : (Int) -> Any? {
    override operator fun invoke(i: Int): Any? = contentType(items[i])
}
