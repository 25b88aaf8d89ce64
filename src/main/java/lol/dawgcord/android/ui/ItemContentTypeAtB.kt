/*
 * Looks up the item at an index and returns its contentType.
 */
package lol.dawgcord.android.ui

private class ItemContentTypeAtB(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
