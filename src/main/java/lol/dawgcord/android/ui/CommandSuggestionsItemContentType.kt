/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package lol.dawgcord.android.ui

class CommandSuggestionsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
