/*
 * Turns a per-member key function into an index-based key lookup over items.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Member

class MemberPickerKey(private val key: Function1<Member, Any?>, private val items: List<Member>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
