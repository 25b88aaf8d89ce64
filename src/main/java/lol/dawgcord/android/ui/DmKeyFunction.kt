/*
 * Maps a lazy-list index to an item key by applying the per-channel key function to the channel at
 * that index.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

internal class DmKeyFunction(private val key: Function1<Channel, Any>, private val items: List<Channel>) : Function1<Int, Any> {
  override operator fun invoke(index: Int): Any = key(items.get(index))
}
