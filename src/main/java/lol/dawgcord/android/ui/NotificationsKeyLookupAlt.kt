package lol.dawgcord.android.ui

/**
 * Generic form of the index-to-key mapping for any item type. p1 must be a valid index into items.
 */
class NotificationsKeyLookupAlt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any? { override fun invoke(p1: Int): Any? = key(items[p1]) }
