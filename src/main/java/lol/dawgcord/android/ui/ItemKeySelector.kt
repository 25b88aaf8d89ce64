/*
 * Turns a per-channel key function into one taking a list index, reading items at that index.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Channel

private class ItemKeySelector(private val key: (Channel) -> Any, private val items: List<Channel>) : (Int) -> Any {
    override operator fun invoke(i: Int): Any = key(items[i])
}
