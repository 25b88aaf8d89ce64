/*
 * Key function that returns null for every item, so no key is supplied.
 */
package lol.dawgcord.android.ui

internal object CallScreenItemsNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
