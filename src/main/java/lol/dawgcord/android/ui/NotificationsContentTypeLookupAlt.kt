package lol.dawgcord.android.ui

/**
 * Generic index-to-content-type mapping. The result may be null, and p1 must index into items.
 */
class NotificationsContentTypeLookupAlt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(p1: Int): Any? = contentType(items[p1]) }
