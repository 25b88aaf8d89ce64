package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Message

/** Maps a row index of the message results to the key of its message. */
private class MessageResultsItemKey(
    private val key: (Message) -> Any,
    private val items: List<Message>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
