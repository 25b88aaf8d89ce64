/*
 * Function that ignores its item and returns null for any input.
 */
package lol.dawgcord.android.ui

object SortNoKey : Function1<Any?, Nothing?> { override fun invoke(item: Any?): Nothing? = null }
