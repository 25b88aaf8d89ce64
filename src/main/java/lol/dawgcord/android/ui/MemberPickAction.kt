package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Member

// Hands the member's user id to onPick.
internal class MemberPickAction(private val onPick: (String) -> Unit, private val member: Member) : () -> Unit {
    /**
     * Each call hands over the same id again; nothing is recorded.
     */
    override fun invoke() {
        onPick(member.userId)
    }
}
