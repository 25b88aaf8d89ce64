package lol.dawgcord.android.ui

/**
 * Maps a list index to the key computed for that item.
 */
class StatusKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
