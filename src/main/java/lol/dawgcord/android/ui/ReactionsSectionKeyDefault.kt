/*
 * Section key function that returns null for any item passed in.
 */
package lol.dawgcord.android.ui

class ReactionsSectionKeyDefault : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
