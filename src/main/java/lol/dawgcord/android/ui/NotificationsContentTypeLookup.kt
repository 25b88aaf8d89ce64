/*
 * Turns a per-relationship content-type function into a lookup by position in a fixed list.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Relationship

class NotificationsContentTypeLookup(private val contentType: (Relationship) -> Any?, private val items: List<Relationship>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
