/*
 * Maps a list index to the key function's result for that item.
 */
package lol.dawgcord.android.ui

class CategoryItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
