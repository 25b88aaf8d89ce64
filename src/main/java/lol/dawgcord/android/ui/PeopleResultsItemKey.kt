package lol.dawgcord.android.ui

/** Maps a row index of the people results to the key of its item. */
private class PeopleResultsItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Keys must stay unique across items, and the index within range.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
