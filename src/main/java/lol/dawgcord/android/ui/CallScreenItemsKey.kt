/*
 * Resolves an index to items[index] and returns key's result for it.
 */
package lol.dawgcord.android.ui

internal class CallScreenItemsKey(private val key: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
