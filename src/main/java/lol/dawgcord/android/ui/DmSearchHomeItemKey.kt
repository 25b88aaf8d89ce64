package lol.dawgcord.android.ui

/** LazyColumn item-key lambda for the search-results list: maps an index to
 *  the key of the item at that index. */
internal class DmSearchHomeItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * idx must be a valid index into items, so the item count given to the list has to match
     * items.size. A null key falls back to the index, since list keys must not be null.
     */
    override fun invoke(idx: Int): Any = key(items[idx]) ?: idx
}
