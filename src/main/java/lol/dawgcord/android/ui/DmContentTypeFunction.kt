/*
 * Turns a per-channel content-type lookup into an index-based one by reading the channel at that
 * index in a fixed list.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

internal class DmContentTypeFunction(private val contentType: Function1<Channel, Any?>, private val items: List<Channel>) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = contentType(items.get(index))
}
