/*
 * Returns the wrapped content-type selector's result for the item at a grid index.
 */
package lol.dawgcord.android.ui

internal class GifGridContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
