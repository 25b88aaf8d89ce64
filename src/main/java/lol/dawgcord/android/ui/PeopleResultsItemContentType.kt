package lol.dawgcord.android.ui

/** Maps a row index of the people results to the content type of its item. */
private class PeopleResultsItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
