/*
 * Maps a list index to the content type of the item at that index.
 */
package lol.dawgcord.android.ui

class MessageResultsItemsContentType(private val contentType: (Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
