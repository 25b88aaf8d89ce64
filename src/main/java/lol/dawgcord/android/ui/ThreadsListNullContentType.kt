package lol.dawgcord.android.ui

/** Default content type for the threads list items: always null. */
private object ThreadsListNullContentType : (Any?) -> Nothing? {
    /**
     * Every item reports null, so all items share one content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
