package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Relationship

/**
 * Maps a list index to the key of the item there. Throws IndexOutOfBoundsException when index is
 * outside 0 until items.size.
 */
class NotificationsKeyLookup(private val key: (Relationship) -> Any, private val items: List<Relationship>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
