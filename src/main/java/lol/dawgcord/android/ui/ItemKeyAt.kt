package lol.dawgcord.android.ui

/** LazyGrid key-at-index: applies [key] to the entry at that index of [entries]. */
internal class ItemKeyAt(
    private val key: (PickItem) -> Any,
    private val entries: List<PickItem>,
) : (Int) -> Any {
    /**
     * Returned keys must be unique across entries, because lazy grids reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(entries[index])
}
