/*
 * A key function that returns null for every item it is given.
 */
package lol.dawgcord.android.ui

object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
