/*
 * Looks up items[index] and returns that item's content type from contentType.
 */
package lol.dawgcord.android.ui

internal class CallScreenItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
