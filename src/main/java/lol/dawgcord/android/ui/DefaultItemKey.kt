/*
 * Item key function that ignores its argument and always yields null.
 */
package lol.dawgcord.android.ui

private object PositionalItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
