package lol.dawgcord.android.ui

/** Returns null for every item. */
private object PeopleResultsNoKey : (Any?) -> Nothing? {
    /**
     * Every call yields null, whatever the item, including a null item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
