/*
 * Lists every member given, one MemberItem each, looked up by user id and guild id. Each row
 * carries the remove action for this role as trailing content.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.RoleMembersList(
    members: List<Member>,
    vm: AppViewModel,
    guild: Guild,
    editable: Boolean,
    palette: Palette,
    role: Role,
) {
    // A plain loop rather than a lazy list composes all members at once, and an empty list renders
    // nothing.
    for (member in members) {
        MemberItem(
            vm = vm,
            userId = member.userId,
            guildId = guild.id,
            trailing = {
                roleMembersItemAction(
                    editable = editable,
                    vm = vm,
                    guild = guild,
                    member = member,
                    role = role,
                    palette = palette,
                )
            },
        )
    }
}
