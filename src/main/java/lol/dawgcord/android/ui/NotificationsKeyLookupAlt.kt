package lol.dawgcord.android.ui

/**
 * Generic form of the index-to-key mapping for any item type. The index must fall within items.
 */
class NotificationsKeyLookupAlt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
