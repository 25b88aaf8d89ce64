/*
 * Turns an item-to-key function into one that takes an index into items.
 */
package lol.dawgcord.android.ui

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
