package lol.dawgcord.android.ui

/** One renderable row of the member panel: a header or a member. */
sealed interface MemberRow {
    /**
     * The "h:" and "u:" prefixes keep header keys apart from user keys.
     */
    val key: String

    data class Header(val title: String, val count: Int) : MemberRow {
        override val key get() = "h:$title"
    }

    data class Person(val userId: String) : MemberRow {
        override val key get() = "u:$userId"
    }
}
