/*
 * A key function that returns null for every item passed in.
 */
package lol.dawgcord.android.ui

object MessageResultsItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
