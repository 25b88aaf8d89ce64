/*
 * Turns a per-item key function into an index lookup by reading items at that index; an
 * out-of-range index throws.
 */
package lol.dawgcord.android.ui

class IndexedItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>): (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
