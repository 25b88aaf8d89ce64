/*
 * Turns an item-to-content-type function into one that takes an index into items.
 */
package lol.dawgcord.android.ui

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
