package lol.dawgcord.android.ui

// Default key selector for grid items: no explicit key
internal object GifGridNoKey : Function1<Any, Nothing?> {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(item: Any): Nothing? = null
}
