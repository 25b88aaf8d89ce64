package lol.dawgcord.android.ui

/**
 * LazyGrid contentType-at-index: applies [contentType] to the entry at that index of [entries].
 */
class ItemContentTypeAt(
    private val contentType: (PickItem) -> Any?,
    private val entries: List<PickItem>,
) : (Int) -> Any? {
    /**
     * Cells sharing a content type may reuse each other's composition. null is also a valid type.
     */
    override fun invoke(index: Int): Any? = contentType(entries[index])
}
