/*
 * Maps a list index to the key computed for the item at that index.
 */
package lol.dawgcord.android.ui

class MessageResultsItemsKey(private val key: ((Any?) -> Any), private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
