/*
 * Key function that returns null for every item it receives.
 */
package lol.dawgcord.android.ui

class ReactionsKeyDefault : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
