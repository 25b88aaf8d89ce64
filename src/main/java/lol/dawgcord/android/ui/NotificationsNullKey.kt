/*
 * Key function returning null for every item, whatever is passed.
 */
package lol.dawgcord.android.ui

object NotificationsNullKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
