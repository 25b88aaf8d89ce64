package lol.dawgcord.android.ui

/**
 * Default per-item lambda for the grid's items: returns `null` for every item.
 */
object NoItemKey : (Any?) -> Any? {
    /**
     * A null key makes the grid fall back to position-based item identity.
     */
    override fun invoke(item: Any?): Any? = null
}
