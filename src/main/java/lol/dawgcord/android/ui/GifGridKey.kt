/*
 * Returns the wrapped key selector's result for the item at an index.
 */
package lol.dawgcord.android.ui

internal class GifGridKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key.invoke(items[i])
}
