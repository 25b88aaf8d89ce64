package lol.dawgcord.android.ui

/** Default content type for every item: none. */
private object MessageResultsNoKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
