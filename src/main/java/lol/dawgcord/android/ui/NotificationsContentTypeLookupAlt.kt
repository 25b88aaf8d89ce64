package lol.dawgcord.android.ui

/**
 * Generic index-to-content-type mapping. The result may be null, and the index must fall within items.
 */
class NotificationsContentTypeLookupAlt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
