/*
 * Maps a list index to the content-type function's result for that item.
 */
package lol.dawgcord.android.ui

class CategoryItemType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
