package lol.dawgcord.android.ui

/**
 * Key function that returns null for any item it receives.
 */
object StatusNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
