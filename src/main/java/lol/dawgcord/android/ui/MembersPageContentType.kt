/*
 * Maps a list index to its member's content type for a lazy list.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Member

class MembersPageContentType(private val contentType: (Member) -> Any?, private val items: List<Member>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
