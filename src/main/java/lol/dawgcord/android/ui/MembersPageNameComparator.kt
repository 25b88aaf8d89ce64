/*
 * Orders members by display name in this guild, ignoring case. Names that differ only in case
 * compare equal.
 */
package lol.dawgcord.android.ui

import kotlin.comparisons.compareValues
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member

class MembersPageNameComparator(private val vm: AppViewModel, private val guild: Guild) : Comparator<Member> {
    override fun compare(a: Member, b: Member): Int = compareValues(vm.nameIn(guild.id, a.userId).lowercase(), vm.nameIn(guild.id, b.userId).lowercase())
}
