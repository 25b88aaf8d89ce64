/*
 * Adapts a per-item key function into an index lookup over items.
 */
package lol.dawgcord.android.ui

private class FileResultsKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
