/*
 * Item-to-key function that ignores its argument and always returns null.
 */
package lol.dawgcord.android.ui

private object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? = null
}
