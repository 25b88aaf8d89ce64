/*
 * Content-type function that ignores its argument and always returns null.
 */
package lol.dawgcord.android.ui

object NotificationsNullContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
