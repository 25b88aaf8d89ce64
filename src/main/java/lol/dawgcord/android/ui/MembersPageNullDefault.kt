package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Member

// Default lazy-list key/content type: none.
object MembersPageNullDefault : Function1<Member, Nothing?> {
    /**
     * Null lets the lazy list fall back to index keys and one shared content type.
     */
    override fun invoke(item: Member): Nothing? = null
}
