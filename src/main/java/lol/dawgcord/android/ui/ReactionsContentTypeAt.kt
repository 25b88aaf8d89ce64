/*
 * Turns a per-item content-type function into a lookup by index into items.
 */
package lol.dawgcord.android.ui

class ReactionsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
