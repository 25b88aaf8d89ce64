/*
 * A content-type function that returns null for every item.
 */
package lol.dawgcord.android.ui

object CommandSuggestionsNoKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
