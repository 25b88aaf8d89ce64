/*
 * Draws the trailing remove button for one member in a role's member list. Tapping it calls
 * giveRole with false for that guild, user and role.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun roleMembersItemAction(
    editable: Boolean,
    vm: AppViewModel,
    guild: Guild,
    member: Member,
    role: Role,
    palette: Palette,
) {
    // When the role is not editable, nothing is emitted and the member row gets no trailing
    // content.
    if (editable) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = t("Remove"),
            tint = palette.iconMuted,
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .clickable(
                    onClick = remember(vm, guild, member, role) {
                        { vm.giveRole(guild.id, member.userId, role.id, false) }
                    },
                )
                .padding(6.dp),
        )
    }
}
