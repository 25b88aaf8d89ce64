/*
 * Wraps a per-channel key lambda as an index-based function by reading the channel at that index
 * in items.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

class ForumItemKeyFunction(
    private val key: (Channel) -> Any,
    private val items: List<Channel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
