/*
 * Turns a per-item contentType function into an index lookup by reading items at that index; an
 * out-of-range index throws.
 */
package lol.dawgcord.android.ui

class IndexedItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>): (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
