/*
 * Maps a list index to the content type of items[idx]; idx must be within items.
 */
package lol.dawgcord.android.ui

/** LazyColumn content-type-lambda sibling of [DmSearchHomeItemKey]. */
internal class DmSearchHomeItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
