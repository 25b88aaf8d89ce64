package lol.dawgcord.android.ui

// Default content type for list items: every item gets none.
internal object NullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
