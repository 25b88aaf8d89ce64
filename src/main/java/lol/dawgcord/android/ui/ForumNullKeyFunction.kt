/*
 * A function that ignores its argument and returns null for any value.
 */
package lol.dawgcord.android.ui

object ForumNullKeyFunction : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
