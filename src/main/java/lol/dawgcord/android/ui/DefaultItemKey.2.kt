/*
 * Key function that maps any item, including null, to null.
 */
package lol.dawgcord.android.ui

object DefaultItemKey: (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
